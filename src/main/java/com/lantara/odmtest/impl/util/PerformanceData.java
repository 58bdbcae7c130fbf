/*
 * Collects timings of repeated runs and summarises them. Each start() and end() pair adds one
 * duration to a shared list, in nanoseconds or milliseconds by the constructor flag, and every
 * statistic reads that list. end() must follow start(). reset() clears the list but not the last
 * start and end. Empty input gives sentinels instead of errors: -1 for averages and deviations,
 * and Long.MAX_VALUE or Long.MIN_VALUE for min and max.
 */
package com.lantara.odmtest.impl.util;

import java.util.ArrayList;
import java.util.Iterator;

public class PerformanceData {
	private ArrayList perfList = new ArrayList();
	private long start;
	private long end;
	private boolean useNanos;
	
	public PerformanceData(boolean useNanos) {
		this.useNanos = useNanos;
	}
	
	private long getTime(){
		if(useNanos){
			return (System.nanoTime());
		}else{
			return (System.currentTimeMillis());
		}
	}
	
	public void start(){
		start = getTime();		
	}
	
	public void end(){
		end = getTime();
		Long perf = end - start;	
		perfList.add(perf);
	}
	
	public long getLastDuration(){
		return (end - start);
	}
	
	public void reset(){
		perfList.clear();
	}
	
	/**
	 * Returns the live list, so a caller's changes alter every later statistic.
	 */
	public ArrayList getPerformanceRawNumbers(){
		return perfList;
	}
	
	public ArrayList getPerformanceRawNumbersWithoutOutliers(int deviation){
		ArrayList noOutliers = new ArrayList();
		double ave = average();
		double standDev = standardDeviation();
		// Drops points more than deviation standard deviations from the mean. For 10, 10, 10, 10,
		// 50 the mean is 18 and the deviation 16, so with deviation 1 the 50 (32 away) is dropped
		// and each 10 (8 away) is kept.
		double dev = standDev * deviation;
		for(Iterator iter = perfList.iterator();iter.hasNext();){
			Long perf = (Long)iter.next();
			double diff = Math.abs(perf - ave);
			//without any spread (fewer than two points or all equal) every point is kept
			if(standDev > 0 && diff > dev){
				continue;
			}else{
				noOutliers.add(perf);
			}
		}
		return noOutliers;
	}
	
	public double average(){
		return average(this.perfList);
	}
	
	public double standardDeviation(){
		return standardDeviation(this.perfList);
	}
	
	public double averageWithoutExtremes(){
		double ave = -1;
		// Needs at least five samples, else returns -1. The Long casts select remove(Object) over
		// remove(int), so one occurrence each of min and max is dropped. For 5, 7, 7, 9, 30 this
		// averages 7, 7 and 9 to about 7.67.
		if(perfList.size() >= 5){
			ArrayList withoutExtremes = new ArrayList(perfList);
			withoutExtremes.remove((Long)min());
			withoutExtremes.remove((Long)max());
			
			ave = average(withoutExtremes);
		}
		
		return ave;
	}
	
	public double averageWithoutOutliers(int deviation){
		double ave = -1;
		ArrayList raw = getPerformanceRawNumbersWithoutOutliers(deviation);
		ave = average(raw);
		return ave;
	}
	
	private double average(ArrayList numbers){
		double ave = -1;
		int numberOfItems = numbers.size();
		if(numberOfItems > 0){
			long total = 0;
			for(Iterator iter = numbers.iterator();iter.hasNext();){
				Long perf = (Long)iter.next();
				total += perf.longValue();
			}
			
			ave = (double)total/(double)numberOfItems;
			
		}
		return ave;
	}
	
	private double standardDeviation(ArrayList numbers){
		double standDeviation = -1;
		int numberOfItems = numbers.size();
		if(numberOfItems > 1){
			double ave = average(numbers);
			double total = 0;
			for(Iterator iter = numbers.iterator();iter.hasNext();){
				Long perf = (Long)iter.next();
				total += (perf.longValue() - ave) * (perf.longValue() - ave);
			}
			
			// Population deviation: divides by n, not n-1.
			standDeviation = Math.sqrt(total/numberOfItems);
			
		}
		return standDeviation;
	}
	
	public long min(){
		long minVal = Long.MAX_VALUE;
		int numberOfItems = perfList.size();
		if(numberOfItems > 0){
			for(Iterator iter = perfList.iterator();iter.hasNext();){
				long perf = (Long)iter.next();
				if(perf < minVal){
					minVal = perf;
				}
			}
		}
		return minVal;
	}
	
	public long max(){
		long maxVal = Long.MIN_VALUE;
		int numberOfItems = perfList.size();
		if(numberOfItems > 0){
			for(Iterator iter = perfList.iterator();iter.hasNext();){
				long perf = (Long)iter.next();
				if(perf > maxVal){
					maxVal = perf;
				}
			}
		}
		return maxVal;
	}
	
	public long total(){
		long total = 0l;
		int numberOfItems = perfList.size();
		if(numberOfItems > 0){
			for(Iterator iter = perfList.iterator();iter.hasNext();){
				long perf = (Long)iter.next();
				total += perf;
			}
		}
		return total;
	}
	
	public String toString(){
		return (useNanos?"Average(ms)="+averageWithoutExtremes()/1000000.0:"Average(ms)="+averageWithoutExtremes() );
	}
}
