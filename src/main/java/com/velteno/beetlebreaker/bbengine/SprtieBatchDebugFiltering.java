/*
 * Sprite batch that marks linearly filtered textures while drawing: each overridden draw checks
 * the magnification filter of the texture, or of the region's texture. When it is Linear, the
 * batch color becomes pure green with the current alpha, the draw goes through SpriteBatch, and
 * the color read beforehand is passed back to setColor. Textures with other filters draw with the
 * batch color unchanged. With the default shader the color multiplies the texture, so a (0, 1, 0)
 * tint keeps only the green channel.
 */
package com.velteno.beetlebreaker.bbengine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SprtieBatchDebugFiltering extends SpriteBatch{

    /**
     * Scratch slot reused by every override for the color read before the tint.
     */
    private Color colorTemp;

    @Override
    public void draw (Texture texture, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation,
                       int srcX, int srcY, int srcWidth, int srcHeight, boolean flipX, boolean flipY) {
        // Read before any tint, so its alpha can be kept and it can be handed back after the draw.
        colorTemp = this.getColor();

        // Example: batch color (1, 1, 1, 0.5) with a Linear texture draws as (0, 1, 0, 0.5), while
        // a Nearest texture draws as (1, 1, 1, 0.5).
        if (texture.getMagFilter() == Texture.TextureFilter.Linear) {
            this.setColor(0.0f, 1.0f, 0.0f, colorTemp.a);
        }
        super.draw(texture, x, y, originX, originY, width, height, scaleX, scaleY, rotation, srcX, srcY, srcWidth, srcHeight, flipX, flipY);

        // Runs after super.draw because the batch writes its current color into each sprite's
        // vertices during that call, so the tint must stay set until it returns.
        this.setColor(colorTemp);
    }

    @Override
    public void draw (Texture texture, float x, float y, float width, float height, int srcX, int srcY, int srcWidth, int srcHeight,
                  boolean flipX, boolean flipY) {
        colorTemp = this.getColor();

        if (texture.getMagFilter() == Texture.TextureFilter.Linear) {
            this.setColor(0.0f, 1.0f, 0.0f, colorTemp.a);
        }

        super.draw(texture, x, y, width, height, srcX, srcY, srcWidth, srcHeight, flipX, flipY);
        this.setColor(colorTemp);
    }

    @Override
    public void draw (Texture texture, float x, float y, int srcX, int srcY, int srcWidth, int srcHeight) {
        colorTemp = this.getColor();
        if (texture.getMagFilter() == Texture.TextureFilter.Linear) {
            this.setColor(0.0f, 1.0f, 0.0f, colorTemp.a);
        }
        super.draw(texture, x, y, srcX, srcY, srcWidth, srcHeight);
        this.setColor(colorTemp);
    }

    @Override
    public void draw (Texture texture, float x, float y, float width, float height, float u, float v, float u2, float v2) {
        colorTemp =  this.getColor();

        if (texture.getMagFilter() == Texture.TextureFilter.Linear) {
            this.setColor(0.0f, 1.0f, 0.0f, colorTemp.a);
        }
        super.draw(texture, x, y, width, height, u, v, u2, v2);
        this.setColor(colorTemp);
    }

    /**
     * Covers the plain position-only texture draw, so untransformed textures are marked as well.
     */
    @Override
    public void draw (Texture texture, float x, float y) {
        colorTemp =  this.getColor();

        if (texture.getMagFilter() == Texture.TextureFilter.Linear) {
            this.setColor(0.0f, 1.0f, 0.0f, colorTemp.a);
        }
        super.draw(texture, x, y);
        this.setColor(colorTemp);
    }

    @Override
    public void draw (Texture texture, float x, float y, float width, float height) {
        colorTemp = this.getColor();
        if (texture.getMagFilter() == Texture.TextureFilter.Linear) {
            this.setColor(0.0f, 1.0f, 0.0f, colorTemp.a);
        }
        super.draw(texture, x, y, width, height);
        this.setColor(colorTemp);
    }

    @Override
    public void draw (Texture texture, float[] spriteVertices, int offset, int count) {
        colorTemp = this.getColor();
        if (texture.getMagFilter() == Texture.TextureFilter.Linear) {
            this.setColor(0.0f, 1.0f, 0.0f, colorTemp.a);
        }
        super.draw(texture, spriteVertices, offset, count);
        this.setColor(colorTemp);
    }

    /**
     * Region overloads test the filter of the region's backing texture, so all regions cut from
     * one texture get the same result.
     */
    @Override
    public void draw (TextureRegion region, float x, float y) {
        colorTemp = this.getColor();
        if (region.getTexture().getMagFilter() == Texture.TextureFilter.Linear) {
            this.setColor(0.0f, 1.0f, 0.0f, colorTemp.a);
        }
        super.draw(region, x, y);
        this.setColor(colorTemp);
    }

    @Override
    public void draw (TextureRegion region, float x, float y, float width, float height) {
        colorTemp = this.getColor();
        if (region.getTexture().getMagFilter() == Texture.TextureFilter.Linear) {
            this.setColor(0.0f, 1.0f, 0.0f, colorTemp.a);
        }
        super.draw(region, x, y, width, height);
        this.setColor(colorTemp);
    }

    @Override
    public void draw (TextureRegion region, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY,
                       float rotation) {
        colorTemp = this.getColor();
        if (region.getTexture().getMagFilter() == Texture.TextureFilter.Linear) {
            this.setColor(0.0f, 1.0f, 0.0f, colorTemp.a);
        }
        super.draw(region, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
        this.setColor(colorTemp);
    }

    /**
     * The clockwise flag is passed through unchanged, wrapped by the same tint as the other
     * overloads.
     */
    @Override
    public void draw (TextureRegion region, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY,
                       float rotation, boolean clockwise) {
        colorTemp = this.getColor();
        if (region.getTexture().getMagFilter() == Texture.TextureFilter.Linear) {
            this.setColor(0.0f, 1.0f, 0.0f, colorTemp.a);
        }
        super.draw(region, x, y, originX, originY, width, height, scaleX, scaleY, rotation, clockwise);
        this.setColor(colorTemp);
    }
}
