/*
 * Groups named numeric values into k one-dimensional clusters and ranks them. kMeansClustering
 * turns the map into Points and gets k centres from getInitCluster, which copies distinct random
 * points chosen by getRandomList. It then repeats assignment by getBelongCluster and centre
 * recomputation by calculateClusterCore until no centre changes. The clusters are finally sorted
 * by centre value, largest first, and each centre point is named by its rank. Because the initial
 * centres are random and unseeded, repeated calls on the same data can give different groupings.
 */
package com.pritefen.report.kmeans;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

/**
 * k-means 聚类分析
 *
 */
public class KMeansHelper {
    public static List<Cluster> kMeansClustering(Map<String, BigDecimal> originData, int k) {
        // originData转换为Point
        List<Point> dataList = new ArrayList<>();
        originData.forEach((key, value) -> {
            Point point = Point.builder()
                    .name(key)
                    .x(value.doubleValue())
                    .build();
            dataList.add(point);
        });
        // 待返回的所有簇
        List<Cluster> clusterList;
        // 随机初始化聚类点
        clusterList=getInitCluster(dataList, k);
        do{
            // 清空所有簇的所有点
            for(int j=0;j<k;j++){
                // Membership is rebuilt from scratch on each pass; the loop bound k assumes
                // getInitCluster returned exactly k clusters.
                clusterList.get(j).getSameList().clear();
            }

            // 对所有点进行分类
            for (Point point : dataList) {
                // 获得该点所在簇的index
                int index=getBelongCluster(point,clusterList);
                // 将该点添加到相应的簇中
                clusterList.get(index).getSameList().add(point);
            }
            // 根据各簇内点的平均值，来更新聚类点
        }while(calculateClusterCore(clusterList));

        // 将每一簇按x从大到小排序
        clusterList = clusterList.stream().sorted(Comparator.comparing(Cluster::getX).reversed()).collect(Collectors.toList());
        // 按排序结果为各簇聚类点命名级别
        for(int c = 0; c<clusterList.size(); c++){
            // After sorting, the cluster with the largest centre is named "第1级", the next "第2级",
            // and so on. Only the centre point gets the name; member points keep their map keys.
            clusterList.get(c).getCorePoint().setName("第"+(c+1)+"级");
        }

        return clusterList;
    }

    /**
     * 计算出各簇聚类点，并重新设定
     * @param clusterList 所有簇的List
     * @return 是否有更新
     */
    public static boolean calculateClusterCore(List<Cluster> clusterList) {
        // flag becomes true if any non-empty cluster's new centre differs from its old one
        // according to Point.getIsSame, and that keeps the main loop running.
        boolean flag=false;
        // 遍历每个簇
        for (Cluster cluster : clusterList) {
            // 该簇内的所有点
            List<Point> sameList = cluster.getSameList();
            // An empty cluster keeps its centre and, on its own, forces no further iteration.
            if(sameList.size() == 0) continue;
            double sumX=0;
            // 累加每个点
            for (Point point : sameList) {
                sumX+=point.getX();
            }
            // 计算X的平均值
            BigDecimal bigDecimal = BigDecimal.valueOf(sumX).divide(BigDecimal.valueOf(sameList.size()), 2, RoundingMode.HALF_UP);
            // The mean is rounded half-up to two decimals before the comparison, e.g. members 1, 2
            // and 2 give 5/3 = 1.67, so every recomputed centre holds a two-decimal value.
            Point point=new Point(null,bigDecimal.doubleValue());
            if (!Point.getIsSame(point,cluster.getCorePoint())) {
                flag = true;
            }
            // 重新设定该簇的聚类点
            cluster.setCorePoint(point);
            // Cluster.x is kept equal to the centre's x because the final ranking sorts clusters
            // by it.
            cluster.setX(point.getX());
        }
        return flag;
    }

    /**
     * 获得该点所属簇的index
     * @param point 当前数据点
     * @param clusterList 所有簇的List
     * @return 该数据点所属簇的index
     */
    public static int getBelongCluster(Point point, List<Cluster> clusterList) {
        double closestDistance=0;
        // 存放距离该点最近的簇Index
        int resultClusterIndex=0;
        int index=0;
        for (Cluster cluster : clusterList) {
            // 计算该点与该簇的距离
            double distance=Point.calculateMHDDistance(point,cluster.getCorePoint());
            // 将第一个簇设置为和该数据点最近的簇
            if(index==0){
                // The first cluster's distance is the baseline and the comparison is strict, so
                // ties go to the lowest index, e.g. distances 3, 1, 1 pick index 1.
                closestDistance=distance;
            }
            // 若该簇距离小于历史最近簇的距离
            if(distance<closestDistance){
                // 将该距离设置为历史最近簇的距离
                closestDistance=distance;
                // 将该簇Index存入
                resultClusterIndex=index;
            }
            index++;
        }
        return resultClusterIndex;
    }

    /**
     * 初始化聚类点
     * @param dataList 原始数据点
     * @param k 簇个数
     * @return 所有簇的初始化结果
     */
    public static List<Cluster> getInitCluster(List<Point> dataList,int k){
        List<Cluster> clusterList = new ArrayList<>();
        // 获得随机k个点
        List<Integer> randomArray=getRandomList(dataList,k);
        // Each initial centre is a copy of an actual data point, and its x also seeds Cluster.x.
        for(int i=0;i<randomArray.size();i++){
            Point point=dataList.get(randomArray.get(i));
            Cluster cluster=new Cluster(point.getX(),new Point(null,point.getX()));
            clusterList.add(cluster);
        }
        return clusterList;
    }

    /**
     * 随机生成k个随机数
     * @param dataList 原始数据点
     * @param k 簇个数
     * @return k个随机数
     */
    public static List<Integer> getRandomList(List<Point> dataList,int k){
        List<Integer> indexes = new ArrayList<>();
        Random random = new Random();
        for (int i = 0; i < k; i++) {
            // Indexes are redrawn until unused, so k must not exceed the number of data points for
            // k distinct picks to exist.
            int r = random.nextInt(dataList.size());

            while (indexes.contains(r)){
                r = random.nextInt(dataList.size());
            }
            indexes.add(r);
        }
        return indexes;
    }

}
