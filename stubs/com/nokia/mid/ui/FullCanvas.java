/*
 * Stand-in for Nokia's com.nokia.mid.ui.FullCanvas, whose UI API no registry serves. It is not
 * Nokia's code: a FullCanvas is a Canvas that takes the whole screen, so this one only asks MIDP 2.0
 * for full-screen mode. The game calls none of its own members.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
