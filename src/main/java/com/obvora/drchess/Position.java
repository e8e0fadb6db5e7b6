/*
 * Pair of ints holding a board index; -100 in both fields marks the empty state set by clear and
 * by the no-arg constructor, which isEmpty tests.
 */
package com.obvora.drchess;

public class Position {
	private int first;
	private int second;
	
	public Position(){
		clear();
	}
	public void clear(){
		first=-100;
		second=-100;
	}
	public int getFirst(){
		return first;
	}
	public int getSecond(){
		return second;
	}
	
	public boolean isEmpty(){
		return first==-100&&second==-100;
	}
	public void set(int first,int second){
		this.first=first;
		this.second=second;
	}
	@Override
	public String toString() {
		return "First : "+first+"    Second : "+second;
	}
	public Position(int first,int second){
		set(first,second);
	}
}
