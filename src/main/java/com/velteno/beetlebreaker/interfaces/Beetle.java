/*
 * Contract for beetles: set up from a name-to-integer id map, driven through fly and explode at a
 * point, with state that can be read, set and reported through onStateChanged.
 */
package com.velteno.beetlebreaker.interfaces;

import com.velteno.beetlebreaker.interfaces.AbstractBeetle.BeetleState;

import java.util.ArrayList;
import java.util.HashMap;

public interface Beetle {
    
    public void init(HashMap<String, Integer> pIds);
    
    public void fly();
    
    public void explode(float pX, float pY);
    
    public BeetleState getState();
    
    public void onStateChanged(BeetleState pState);
    
    public void setState(BeetleState pState);
    
    public ArrayList<String> getNames();
    
}
