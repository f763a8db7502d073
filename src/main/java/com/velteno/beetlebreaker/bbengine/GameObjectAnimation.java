/*
 * Holds a nested parameter set for one animation: a texture name, frame timing and playback
 * options. The defaults are no start delay, one frame, no ping-pong, zero duration, looping on and
 * the last frame not kept.
 */
package com.velteno.beetlebreaker.bbengine;

public class GameObjectAnimation {
    /**
     * Fields are public and mutable; no constructor sets framesCount or isPong, so they change
     * only by direct assignment.
     */
    public static class AnimKey {
        public String animTexName;
        public float frameDuration;
        public float anim_width;
        public float anim_height;
        public float startDelay = 0f;
        public int framesCount = 1;
        public boolean isPong = false;
        public float durationTime = 0;
        public boolean isLooped = true;
        public boolean leaveLastFrame = false;

        public AnimKey(String animTextureName, float frameDuration){
            this.animTexName = animTextureName;
            this.frameDuration = frameDuration;
        }

        public AnimKey(String animTextureName, float frameDuration, float startDelay){
            this.animTexName = animTextureName;
            this.frameDuration = frameDuration;
            this.startDelay = startDelay;
        }

        /**
         * No other constructor sets anim_width or anim_height, so they stay 0 otherwise.
         */
        public AnimKey(String animTextureName, float frameDuration, float anim_width, float anim_height){
            this.animTexName = animTextureName;
            this.anim_width = anim_width;
            this.anim_height = anim_height;
            this.frameDuration = frameDuration;
        }

        /**
         * The only constructor that can turn looping off or keep the last frame.
         */
        public AnimKey(String animTextureName, float frameDuration, float startDelay, boolean isLooped, float durationTime, boolean leaveLastFrame){
            this.animTexName = animTextureName;
            this.frameDuration = frameDuration;
            this.startDelay = startDelay;
            this.durationTime = durationTime;
            this.isLooped = isLooped;
            this.leaveLastFrame = leaveLastFrame;
        }
    }
}
