/*
 * Mutable set of nine motion values: x, y and speed, their throw counterparts with a throw count,
 * and move distances on both axes. Every value is a plain stored field with no computation between
 * them. For example, speed is not derived from x and y, and the move distances are not derived
 * from the positions.
 */
package com.yc.nadalsdk.bean;

public class MotionSensingGameInfo {
    private int x;
    private int y;
    private int speed;
    private int xThrow;
    private int yThrow;
    private int speedThrow;
    /**
     * A byte, so it holds only -128 to 127; a count of 200 passed as (byte) 200 reads back as -56.
     */
    private byte countThrow;
    /**
     * Both move distances start at 0 and change only through their setters.
     */
    private int xMoveDistance;
    private int yMoveDistance;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getXThrow() {
        return xThrow;
    }

    public void setxThrow(int xThrow) {
        this.xThrow = xThrow;
    }

    public int getYThrow() {
        return yThrow;
    }

    public void setyThrow(int yThrow) {
        this.yThrow = yThrow;
    }

    public int getSpeedThrow() {
        return speedThrow;
    }

    public void setSpeedThrow(int speedThrow) {
        this.speedThrow = speedThrow;
    }

    public byte getCountThrow() {
        return countThrow;
    }

    public void setCountThrow(byte countThrow) {
        this.countThrow = countThrow;
    }

    public int getXMoveDistance() {
        return xMoveDistance;
    }

    public void setxMoveDistance(int xMoveDistance) {
        this.xMoveDistance = xMoveDistance;
    }

    public int getYMoveDistance() {
        return yMoveDistance;
    }

    public void setyMoveDistance(int yMoveDistance) {
        this.yMoveDistance = yMoveDistance;
    }
}
