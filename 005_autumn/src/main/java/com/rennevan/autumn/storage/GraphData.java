package com.rennevan.autumn.storage;

/**
 * The series of a match graph and its step (y maximum for bars).
 */
public class GraphData {
	public ResultGroup[] series;
	public int step;
}
