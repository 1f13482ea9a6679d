package com.zalbevo.video;

import java.io.File;
import java.util.Comparator;

final class LastModifiedComparator implements Comparator {
    //按文件最后编辑时间从旧到新排序

    @Override
    public int
    compare(
            Object object1,
            Object object2
    ) {
        File src = (File) object1;
        File target = (File) object2;
        // Oldest first, the same order as LastModifiedAscComparator. keepNewestFiles relies on
        // this order.
        return src.lastModified() < target.lastModified() ? -1 : (src.lastModified() == target.lastModified() ? 0 : 1);
    }
}
