/*
 * A scene2d Stage that turns raw screen touches into a virtual coordinate space spanning up to
 * four horizontal screen pages. It keeps normal actor hit-testing for the first touch pointer
 * only. On construction it adds a named, touchable group to the stage, and getRoot2 exposes that
 * group so callers can add actors to it.
 */
package com.velteno.beetlebreaker.stages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.velteno.beetlebreaker.GdxGame;

public class BeetleStage extends Stage{

	final Vector3 tmp = new Vector3();
	private final Group root2 = new Group();

	public BeetleStage(float width, float height, boolean stretch){

		super(width, height, stretch);

		root2.setName("root2");
		root2.setTouchable(Touchable.enabled);
		addActor(root2);
	}

	@Override
	public Vector2 screenToStageCoordinates (Vector2 out) {
		// Page offset added to x. The camera x is compared for exact equality with each of four
		// page centres, so any other position leaves the offset at 0. For example, a camera at 1.5
		// page widths gives one page width.
		int cor = 0;
		// Offset by the screen page the camera is currently centred on
				if (GdxGame.camera.position.x == GdxGame.VIRTUAL_GAME_WIDTH / 2) {
					cor = 0;
				} else if (GdxGame.camera.position.x == GdxGame.VIRTUAL_GAME_WIDTH / 2 + GdxGame.VIRTUAL_GAME_WIDTH) {
					cor = GdxGame.VIRTUAL_GAME_WIDTH;
				} else if (GdxGame.camera.position.x == GdxGame.VIRTUAL_GAME_WIDTH / 2
						+ GdxGame.VIRTUAL_GAME_WIDTH * 2) {
					cor = GdxGame.VIRTUAL_GAME_WIDTH * 2;
				} else if (GdxGame.camera.position.x == GdxGame.VIRTUAL_GAME_WIDTH / 2
						+ GdxGame.VIRTUAL_GAME_WIDTH * 3) {
					cor = GdxGame.VIRTUAL_GAME_WIDTH * 3;
				}


		float x = out.x;
		float y = out.y;

		out.x = (x - GdxGame.START_X) * GdxGame.VIRTUAL_X_RATIO;
		// Screen y grows downward, so it is subtracted from the window height before scaling to
		// match the stage's upward y.
		out.y = (Gdx.graphics.getHeight() - y) * GdxGame.VIRTUAL_Y_RATIO;

		out.x += cor;

				return out;
	}

	@Override
	public boolean touchDown (int x, int y, int pointer, int button) {
		// Pointer 0 is the first finger. Touch-downs from other pointers are reported as handled
		// without reaching actors, while their touchUp and touchDragged still go to the base
		// Stage.
		if(pointer > 0){
			return true;
		} else {
			return super.touchDown(x, y, pointer, button);
		}
	}

	@Override
	public boolean touchUp (int x, int y, int pointer, int button) {
		return super.touchUp(x, y, pointer, button);
	}

	@Override
	public boolean touchDragged (int x, int y, int pointer) {
		return super.touchDragged(x, y, pointer);
	}

	public Group getRoot2(){
		return root2;
	}

}
