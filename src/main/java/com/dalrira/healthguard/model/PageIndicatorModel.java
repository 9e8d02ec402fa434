/*
 * Maps a usage time in milliseconds to a color band and to a sweep angle for an indicator arc.
 * getScale picks blue below 2h, yellow from 2h to under 4h, and red from 4h. getDegreeToDraw
 * interpolates linearly within the band: 0 to 135 degrees for blue, 135 to 225 for yellow, and 225
 * up to just under 360 for red.
 */
package com.dalrira.healthguard.model;

public class PageIndicatorModel {

    /** The color scale will change with the degree hour */
    public static final int SCALE_BLUE = 0;
    public static final float SCALE_DEGREE_BLUE = 135F;
    public static final float SCALE_DEGREE_RED = 360F;
    public static final float SCALE_DEGREE_YELLOW = 225F;
    public static final int SCALE_RED = 2;

    /** 2 hour for First scale (0~2 hour)*/
    public static final int SCALE_TIME_BLUE = 2 * 60 * 60 * 1000;
    /** 6 hour for Third scale (4~6 hour)*/
    public static final int SCALE_TIME_RED = 6 * 60 * 60 * 1000;
    /** 4 hour for Second scale (2~4 hour)*/
    public static final int SCALE_TIME_YELLOW = 4 * 60 * 60 * 1000;
    /** for Error*/
    public static final int SCALE_UNKNOWN = -1;

    public static final int SCALE_YELLOW = 1;

    private static final int MILLISECONDS_PER_HOUR = 60 * 60 * 1000;

    /**
     * Example: 3h (10,800,000 ms) is yellow. (10.8M − 7.2M) / 7.2M = 0.5, times 90 is 45, plus 135
     * gives 180. For 5h in red, 0.5 × 135 = 67.5 truncates to 67, giving 292.
     */
    public float getDegreeToDraw(long useTime) {
        float degreeToDraw = 359.99F;
        int scale = getScale(useTime);
        switch (scale) {
            case SCALE_BLUE:
                // Only the blue band keeps fractional degrees; the yellow and red branches
                // truncate the band offset to whole degrees.
                degreeToDraw = (float) useTime / SCALE_TIME_BLUE
                        * SCALE_DEGREE_BLUE;
                
                break;
            case SCALE_YELLOW:
                degreeToDraw = (int) ((useTime - SCALE_TIME_BLUE)
                        / (float) SCALE_TIME_BLUE * (SCALE_DEGREE_YELLOW - SCALE_DEGREE_BLUE))
                        + SCALE_DEGREE_BLUE;
                break;
            case SCALE_RED:
                // Above 6h the initial 359.99 is returned. At exactly 6h the formula gives 360,
                // which min caps to 359.99.
                if (useTime <= SCALE_TIME_RED) {
                    degreeToDraw = (int) ((useTime - SCALE_TIME_YELLOW)
                            /(float) SCALE_TIME_BLUE * (SCALE_DEGREE_RED - SCALE_DEGREE_YELLOW))
                            + SCALE_DEGREE_YELLOW;
                    degreeToDraw =  Math.min(359.99f,degreeToDraw);
                }
                break;
            case SCALE_UNKNOWN:
            default:
                degreeToDraw = 0F;
                break;
        }

        return degreeToDraw;
    }

    /**
     * Negative times also fall into the first test and return SCALE_BLUE.
     */
    public int getScale(long useTime) {
        int ret = SCALE_BLUE;
        if (useTime < SCALE_TIME_BLUE) {
            //No else branch execution
        } else if (useTime >= SCALE_TIME_BLUE && useTime < SCALE_TIME_YELLOW) {
            ret = SCALE_YELLOW;
        } else if (useTime >= SCALE_TIME_YELLOW) {
            ret = SCALE_RED;
        }

        return ret;
    }
}
