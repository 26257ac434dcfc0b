package dev.fendavia.flash.user.model;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A timed coin-shop sale. packages holds lower-cased package (item file) names, category names or
 * "global"; the sale applies to an item matching one of them until startedAt + duration.
 */
@Data
public class ShopSale {

    private String name, displayName;
    private long duration, startedAt;
    private Discount discount;
    private List<String> packages;
    private List<String> exclusions = new ArrayList<>();
    private List<String> categories = new ArrayList<>();

    public ShopSale(String name, String displayName, long duration, long startedAt) {
        this.name = name;
        this.displayName = displayName;
        this.duration = duration;
        this.startedAt = startedAt;
    }

    /**
     * The moment the sale ends, in epoch ms; a negative (permanent) duration never ends.
     */
    public long getTimeLeft() {
        // With startedAt 1000 and duration 60000 the sale ends at 61000 ms.
        return this.duration < 0 ? Long.MAX_VALUE : this.startedAt + this.duration;
    }

    public boolean applies(ShopItem item) {
        // An ended sale never applies, whatever its lists hold.
        if (System.currentTimeMillis() >= this.getTimeLeft()) return false;

        // A file named Swords.yml matches the entry "swords". Entries must be lower case, because
        // only this side is lowered.
        String pkg = item.getConfig().getFileName().replace(".yml", "").toLowerCase();
        String category = item.getCategory() == null ? "" : item.getCategory().toLowerCase();

        // Exclusions are checked first and win over any match in packages or categories, "global"
        // included.
        if (this.exclusions != null && (this.exclusions.contains(pkg) || this.exclusions.contains(category))) return false;

        // Either list may be null; a null list simply never matches.
        return matches(this.packages, pkg, category) || matches(this.categories, pkg, category);
    }

    private static boolean matches(List<String> list, String pkg, String category) {
        return list != null && (list.contains("global") || list.contains(pkg) || list.contains(category));
    }

    public enum DiscountType {
        PERCENT, AMOUNT
    }

    /**
     * PERCENT keeps the multiplier that remains (25% off is 0.75); AMOUNT keeps the coins taken off.
     */
    @Data
    @AllArgsConstructor
    public static class Discount {

        private DiscountType type;
        private double value;

        public double apply(int cost) {
            // A cost of 100 with value 0.75 gives 75.0.
            if (this.type == DiscountType.PERCENT) return cost * this.value;
            // A cost of 20 with value 30 gives 0, never a negative price.
            return Math.max(0, cost - this.value);
        }

        public String format() {
            DecimalFormat format = new DecimalFormat("0.##");
            // A value of 0.75 prints as "25%". For AMOUNT the raw coin value is printed, with at
            // most two decimals.
            if (this.type == DiscountType.PERCENT) return format.format((1 - this.value) * 100) + "%";
            return format.format(this.value);
        }
    }

}
