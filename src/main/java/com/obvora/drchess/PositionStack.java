/*
 * Fixed-capacity list of board positions filled from index 0, with size counting the slots in use.
 * add silently drops positions once capacity is reached. remove empties a slot without shifting
 * the rest, and sort moves the non-empty slots forward.
 */
package com.obvora.drchess;

public class PositionStack {
	private final Position[]pair;
	private int size;
	public PositionStack(int size){
		pair =new Position[size];
		for(int i=0;i<size;i++){
			pair[i]=new Position();
		}
		this.size=0;
	}
	public void add(int x, int y) {
		if(size>=0&&size<pair.length){
			size++;
			pair[size-1].set(x, y);
		}
	}
	public void clear(){
		if(size>0){
			for(int i=0;i<size;i++){
				pair[i].clear();
			}
		}
		size=0;
	}
	public void appendPositions(PositionStack target){
		if(target!=null){
			int size=target.getSize();
			for(int i=0;i<size;i++){
				Position temp=target.getPosition(i);
				if(temp!=null){	
					add(temp.getFirst(),temp.getSecond());
				}
			}	
		}
	}
	/**
	 * Bounds are checked against capacity rather than size, so an index at or past size can still
	 * return a slot.
	 */
	public Position getPosition(int index){
		if(index<0||index>=pair.length){
			return null;
		}
		return pair[index];
	}
	public int getSize(){
		return size;
	}
	
	public void remove(int index){
		if(index>=0&&index<pair.length){
			if(!pair[index].isEmpty()){
				pair[index].clear();
				size--;
			}
		}
	}
	public void sort(){
		if(size>0){
			int count=0;
			for(Position temp:pair){
				if(count<size){
					if(!temp.isEmpty()){
						pair[count].set(temp.getFirst(),temp.getSecond());
						count++;
					}
				}else{
					break;
				}
			}
		}
	}
}
