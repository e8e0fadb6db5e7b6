/*
 * Holds one piece's color, number, type, state, value and present and previous board indices, with
 * setType keeping the value and letter in step with the type. PieceSetting activates a piece and
 * marks it unmoved; the board's pawn double step and castling checks read that state back.
 * copyPiece copies another piece's fields into this one, and equals treats two pieces as the same
 * by color, number and type alone.
 */
package com.obvora.drchess;

public class ChessPiece {
	
	public static final int STATE_NONE=0;		// 폰이 앙파상이 아닐때 기본 0
	public static final int STATE_NOT_MOVE=1;	// 폰 두칸, 킹과 룩이 캐슬링 가능할때 1	
	public static final int STATE_EN_PASSANT=2;	// 폰 앙파상 가능할때 2
	public static final int STATE_CASTLING=3;	// 캐슬링 3	
	public static final int TYPE_PAWN=0;		// 폰 0  외에 다른 기물들과 실질적인 가치가 다름
	public static final int TYPE_KNIGHT=1;		// 나이트 1
	public static final int TYPE_BISHOP=2;		// 비숍 2
	public static final int TYPE_ROOK=3;		// 룩 3
	public static final int TYPE_QUEEN=4;		// 퀸 4
	public static final int TYPE_KING=5;		// 킹 5	
	public static final char STR_TYPE_KNIGHT='n';
	public static final char STR_TYPE_BISHOP='b';
	public static final char STR_TYPE_ROOK='r';
	public static final char STR_TYPE_QUEEN='q';
	
	private Position PresentPosition;	// 현재 위치한 곳의 인덱스 (x,y)
	private Position PreviousPosition;	// 이전 위치한 곳의 인덱스 (x,y)
	private boolean isWhite;	// 흑(False) , 백(True) 
	private int number;			// 기물 번호
	private boolean isActivate;	// 기물마다 활성화되있는가 (그려질수있는가)
	private int state;			// 기물 상태 (STATE_*)
	private int type;		// 기물 종류 (TYPE_*)
	/**
	 * Set by setType; setValue accepts only 1..9.
	 */
	private int value;			// 각 기물의 가치
	private String str_type;


	/**
	 * Leaves both positions null; the getters and setters then create them on demand in the empty
	 * (-100,-100) state.
	 */
	public ChessPiece(){
	}
	public ChessPiece(boolean isWhite,int index,int number){
		PresentPosition=new Position();
		// The present position starts empty at (-100,-100) and the previous one at (-1,-1); the
		// piece stays inactive until PieceSetting gives it a type.
		PreviousPosition=new Position(-1,-1);		// 현재 위치로 초기화, 클래스 초기화
		this.isWhite=isWhite;
		this.number=number;
		this.isActivate=false;
		str_type="empty";
	}
	/**
	 * Resetting the state to STATE_NOT_MOVE is what makes the piece eligible for a pawn double
	 * step or for castling.
	 */
	public void PieceSetting(int type){
		setType(type);
		isActivate=true;
		this.state=STATE_NOT_MOVE;
	}
	public void copyPiece(ChessPiece temp){
		if(temp==null){
			return;
		}
		setPresentPositionIndex(temp.getPresentIndexX(),temp.getPresentIndexY());
		setPreviousPositionIndex(temp.getPreviousIndexX(),temp.getPreviousIndexY());
		// setType runs first and sets a default value, and the next line then overwrites it with
		// the source's value, so a changed value carries over.
		setType(temp.getType());
		this.value=temp.getValue();
		this.isActivate=temp.isActivate();
		this.state=temp.getState();
		this.isWhite=temp.isWhite();
		this.number=temp.getNumber();
		
	}
	/**
	 * Position, state and activation are not compared, so a piece still equals its copy after
	 * either one moves.
	 */
	@Override
	public boolean equals(Object o) {
		if(o==null)
		{
			return false;
			
		}else{
			ChessPiece c=(ChessPiece)o;
			
			if(isWhite()!=c.isWhite()){
				return false;
			}
			if(getNumber()!=c.getNumber()){
				return false;
			}
			if(getType()!=c.getType()){
				return false;
			}
		}
		return true;
	}	
	public int getNumber() {
		return number;
	}
	public int getPresentIndexX(){
		if(PresentPosition==null){
			PresentPosition=new Position();
		}
		return PresentPosition.getFirst();
	}
	public int getPresentIndexY(){
		if(PresentPosition==null){
			PresentPosition=new Position();
		}
		return PresentPosition.getSecond();
	}
	public int getPreviousIndexX(){
		if(PreviousPosition==null){
			PreviousPosition=new Position();
		}
		return PreviousPosition.getFirst();
	}
	public int getPreviousIndexY(){
		if(PreviousPosition==null){
			PreviousPosition=new Position();
		}
		return PreviousPosition.getSecond();
	}
	public int getState(){
		return state;
	}
	public String getStrType() {
		return str_type;
	}
	public int getType() {
		return type;
	}
	
	public int getValue() {
		return value;
	}	
	public boolean isActivate() {
		return isActivate;
	}
	public boolean isWhite() {
		return isWhite;
	}
	public void setActivate(boolean isActivate) {
		this.isActivate = isActivate;
	}
	public void setPresentPositionIndex(int x,int y){
		if(PresentPosition==null){
			PresentPosition=new Position();
		}
		PresentPosition.set(x, y);
	}
	public void setPreviousPositionIndex(int x,int y){
		if(PreviousPosition==null){
			PreviousPosition=new Position();
		}
		PreviousPosition.set(x, y);
	}
	
	public void setState(int state){
		this.state=state;
	}
	
	
	/**
	 * Example: TYPE_ROOK gives value 5 and letter R, while a pawn gets an empty letter; an unknown
	 * type keeps the previous value and letter.
	 */
	public void setType(int type) {
		this.type = type;
		switch(this.type){
			case TYPE_PAWN:
			value = 1;
			str_type="";
			break;
			
			case TYPE_KNIGHT:
			value = 3;
			str_type="N";
			break;
	
			case TYPE_BISHOP:
			value = 3;
			str_type="B";
			break;
			
			case TYPE_ROOK:
			value = 5;
			str_type="R";
			break;
			
			case TYPE_QUEEN:
			value = 9;
			str_type="Q";
			break;
			
			case TYPE_KING:
			value = 61;
			str_type="K";
			break;	
			
		}
	}
	
	/**
	 * Values outside 1..9 are ignored, so the king's 61 can only come from setType.
	 */
	public void setValue(int value) {
		if(value>0&&value<10){
			this.value = value;
		}
	}		

}
