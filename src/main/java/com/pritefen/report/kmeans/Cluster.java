package com.pritefen.report.kmeans;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class Cluster {
    /**
     * x is the centre's value, which clusters are ranked by after clustering. sameList holds the
     * members assigned in the current pass.
     */
    private double x;
    private Point corePoint;
    private List<Point> sameList=new ArrayList<>();

    public Cluster(double x, Point corePoint) {
        this.x = x;
        this.corePoint = corePoint;
    }
}
