/*
 * Holds a cell index, a selection flag and four ints for start and end row and column. The state
 * getters reread the same four ints, so one object can carry either cell bounds or playback state.
 */
package com.taltalia.eye.play.state;

public class PlayCellRegion {
    private int startRow;
    private int startCol;
    private int endRow;
    private int endCol;
    private int index;
    private boolean selected;

    /**
     * Leaves every int at zero and selected false.
     */
    public PlayCellRegion(){}

    public PlayCellRegion(int index){
        this.index = index;
    }

    public PlayCellRegion(int index, boolean selected){
        this.index = index;
        this.selected = selected;
    }

    /**
     * Values are stored as given; nothing checks that start lies at or before end.
     */
    public PlayCellRegion(int index, int startRow, int startCol, int endRow, int endCol){
        this.index = index;
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;
    }

    public int getIndex(){
        return index;
    }

    public int getEndCol(){
        return endCol;
    }

    public int getEndRow(){
        return endRow;
    }

    public int getStartCol(){
        return startCol;
    }

    public int getStartRow(){
        return startRow;
    }

    public boolean isSelected(){
        return selected;
    }

    // A state region (index 0) carries the state, the window, the frame rate and the bit rate.
    public int getPosition(){
        return startCol;
    }

    /**
     * The five-argument constructor maps its arguments as state in startRow, position in startCol,
     * width in endRow and height in endCol.
     */
    public int getState(){
        return startRow;
    }

    public int getVideoWidth(){
        return endRow;
    }

    public int getVideoHeight(){
        return endCol;
    }
}
