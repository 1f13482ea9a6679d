package com.ixderia.sgsdk.tgsdklib.testsuite;

/**
 * One ad network in the test view: whether its settings are present and whether it can show.
 */
public class TestItem {
    final String name;
    final boolean paramsOk;
    final boolean canShow;

    public TestItem(String name, boolean paramsOk, boolean canShow) {
        this.name = name;
        this.paramsOk = paramsOk;
        this.canShow = canShow;
    }
}
