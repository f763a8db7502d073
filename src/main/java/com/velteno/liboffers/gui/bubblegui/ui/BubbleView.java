package com.velteno.liboffers.gui.bubblegui.ui;

/**
 * The view the offer bubbles are drawn in and touched through.
 */
public interface BubbleView {
}
