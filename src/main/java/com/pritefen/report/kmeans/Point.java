package com.pritefen.report.kmeans;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * A one-dimensional k-means point: a name and its value x.
 */
@Data
@Builder
@AllArgsConstructor
public class Point {

    private String name;

    private double x;

    /**
     * Whether two points lie at the same position.
     */
    public static boolean getIsSame(Point p1, Point p2) {
        return Double.compare(p1.getX(), p2.getX()) == 0;
    }

    /**
     * Manhattan distance, which in one dimension is |x1 - x2|.
     */
    public static double calculateMHDDistance(Point p1, Point p2) {
        return Math.abs(p1.getX() - p2.getX());
    }
}
