package com.dalrira.healthguard.sleep;

/**
 * Generates a random value from min (inclusive) to max (exclusive).
 *
 */
class RandomRange {
    final RecordDescriptor owner;
    private int min;
    private int max;
    /**
     * Instantiates a new random range.
     *
     * @param owner the owning descriptor
     * @param min the min
     * @param max the max
     */
    public RandomRange(RecordDescriptor owner, int min, int max) {
        this.owner = owner;
        this.min = min;
        this.max = max;
    }

    /**
     * Random in range.
     *
     * @return the int
     */
    public int randomInRange() {
        // Math.random is in [0, 1), so the result is in [min, max - 1]. For example, (1, 4) gives
        // 1, 2 or 3, and min == max always gives min.
        return (int) (Math.random() * (max - min)) + min;
    }
}
