/*
 * Animates a rank change over 4.5 seconds of accumulated update time. The old rank shows for 0.5
 * s, then the displayed rank slides to the new one until 2.5 s, then holds until the effect hides
 * itself.
 */
package com.obvora.drchess.tool;

public class RankChangeEffect {
    public boolean bVisible = false;
    public int iRankLast, iRankNew, iRankDisp;
    public float fAliveTime=0.f;

    public void generate(int iRankLast, int iRankNew){
        this.iRankLast = iRankLast;
        this.iRankNew = iRankNew;
        iRankDisp = iRankLast;
        fAliveTime = 0;
        bVisible = true;
    }
    public void update(float deltaTime){
        if(bVisible){
            fAliveTime += deltaTime;
            if(fAliveTime>4.5f){
                bVisible = false;
                fAliveTime = 0.f;
            }
            else if(fAliveTime>2.5f){
                iRankDisp = iRankNew;
            }
            else if(fAliveTime>0.5f){
                // This is a linear blend with rounding. With last 10, new 4 and time 1.5, it gives
                // 4 + 6*1.0*0.5 + 0.5 = 7.5, which displays as 7.
                iRankDisp = (int)( iRankNew + (iRankLast-iRankNew)*(2.5f-fAliveTime)*0.5f + 0.5f);
            }
            else{
                iRankDisp = iRankLast;
            }
        }
    }
}
