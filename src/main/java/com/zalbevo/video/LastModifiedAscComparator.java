/*
 * Orders File objects by last-modified time, oldest first; an argument that is not a File makes
 * the cast throw ClassCastException.
 */
package com.zalbevo.video;

import java.io.File;
import java.util.Comparator;

//列表排序的Comparator
final class LastModifiedAscComparator implements Comparator {
    //按文件最后编辑时间从旧到新排序
    @Override
    public int
    compare(
            Object object1,
            Object object2
    ) {
        File src = (File) object1;
        File target = (File) object2;
        return src.lastModified() < target.lastModified() ? -1 : (src.lastModified() == target.lastModified() ? 0 : 1);
    }
}
