/*
 * Orders loaders best first for sorting.
 */
package unnamed;

import com.xm.ark.adcore.ad.loader.AdLoader;

import java.util.Comparator;

/**
 * 广告排序：ecpm 高者在前，相同时比较优先级与权重，空值在后
 */
public class EcpmComparator implements Comparator<AdLoader> {

    @Override
    public int compare(AdLoader o1, AdLoader o2) {
        // Null loaders sort last: compare(null, x) returns 1 and compare(x, null) returns -1.
        if (o1 == null || o2 == null) {
            return o1 == o2 ? 0 : (o1 == null ? 1 : -1);
        }
        if (o1.getEcpm() != o2.getEcpm()) {
            // Arguments are swapped to get descending order, so ecpm 80 sorts before 50. Ties on
            // ecpm fall back to getPriorityS and then getWeightL, higher first in both.
            return Double.compare(o2.getEcpm(), o1.getEcpm());
        }
        if (o1.getPriorityS() != o2.getPriorityS()) {
            return Integer.compare(o2.getPriorityS(), o1.getPriorityS());
        }
        return Integer.compare(o2.getWeightL(), o1.getWeightL());
    }
}
