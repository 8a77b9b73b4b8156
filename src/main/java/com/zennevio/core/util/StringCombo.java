/*
 * Enumerates every way to pick count items from a comma-separated list, in increasing index order,
 * and gives the current pick and the leftover items as comma-joined strings. points holds the
 * chosen indices in ascending order. reset sets them one step before the first pick, so next must
 * be called before current or left.
 */
package com.zennevio.core.util;

public class StringCombo {

	private String[] datas = null;
	private int[] points = null;
	private int count = 0;

	public StringCombo(String values, int count) {
		this.datas = values.split(",");
		this.count = count;
		this.points = new int[count];
		this.reset();
	}

	/***
	 * 功能描述：初始化
	 */
	public void reset() {
		for (int i = 0; i < this.count; i++) {
			points[i] = i;
		}
		if (this.count == 1) {
			this.points[0] = -1;
		} else {
			// For count 3 this leaves [0,1,1], which the first next turns into [0,1,2].
			this.points[count - 1] = this.points[count - 2];
		}
	}

	private int moveNext(int p) {
		if (p < 0) {
			return -1;
		}
		// Position p may advance while room remains for the later positions; with 5 items and
		// count 3, [0,3,4] carries up to position 0 and becomes [1,2,3].
		if (points[p] < datas.length - (points.length - p)) {
			points[p]++;
			for (int i = p + 1; i < points.length; i++) {
				points[i] = points[i - 1] + 1;
			}
			return p;
		} else {
			// When position 0 cannot advance, -1 propagates and next returns false.
			if (moveNext(p - 1) < 0) {
				return -1;
			}
			return p;
		}
	}

	/**
	 * 功能描述：移到下一个组合，没有更多组合时返回false
	 */
	public boolean next() {
		if (moveNext(points.length - 1) >= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public String current(){
		if(points.length <= 0){
			return "";
		}
		// For points [0,2,4] over a..e this gives a,c,e.
		String res = "";
		for(int i = 0;i < points.length;i++){
			res = res + "," + datas[points[i]];
		}
		if(res.length() > 0){
			res = res.substring(1);
		}
		return res;
	}
	
	public String left(){
		if(points.length <= 0){
			return "";
		}
		// Collects the items whose index is not in points, in their original order, e.g. b,d for
		// [0,2,4].
		String res = "";
		for(int i = 0;i < datas.length;i++){
			boolean in = false;
			for(int j = 0;j < points.length;j++){
				if(i == points[j]){
					in = true;
					break;
				}
			}
			if(!in){
				res = res + "," + datas[i];
			}
		}
		if(res.length() > 0){
			res = res.substring(1);
		}
		return res;
	}
	
	public static void main(String[] args) {
		//演示
		StringCombo sc = new StringCombo("a,b,c,d,e",3);
		System.out.println("a,b,c,d,e:3");
		while(sc.next()){
			System.out.println(sc.current() + " : " + sc.left());
		}
		
		System.out.println("a,b,c,d,e:2");
		sc = new StringCombo("a,b,c,d,e",2);
		while(sc.next()){
			System.out.println(sc.current() + " : " + sc.left());
		}
		
		System.out.println("a,b,c,d,e:1");
		sc = new StringCombo("a,b,c,d,e",1);
		while(sc.next()){
			System.out.println(sc.current() + " : " + sc.left());
		}
	}
}
