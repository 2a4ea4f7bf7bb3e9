package com.ea.game;

import com.ea.sdk.ResourceLoader;
import com.ea.sdk.SDKCanvas;
import com.ea.sdk.SDKGame;
import com.ea.sdk.SDKImage;
import com.ea.sdk.SDKInputStream;
import com.ea.sdk.SDKMoreGames;
import com.ea.sdk.SDKSoundManager;
import com.ea.sdk.SDKUtils;
import com.ea.vm.XSVMUInvokeInterface;

import java.io.IOException;

public class GameImpl implements SDKGame, ResourceLoader, Constants, IStringConstants, XSVMUInvokeInterface, SpriteConstants, Constants.GameStates {

	/**
	 * Does nothing while sprite 13 is loaded, even if fonts 2 or 3 are missing.
	 */
	public static void loadSplashSprite() {
		if (sprites[13] == null) {
			try {
				if (sprites[13] == null) {
					SDKInputStream stream = new SDKInputStream(1);
					XSprite sprite = new XSprite(13);
					sprite.LoadData(stream);
					stream.close();
					stream = null;
					loadSpriteGraphics(sprite, 2, 0);
					// An exception before this line leaves the slot null, so a later call tries
					// again.
					sprites[13] = sprite;
					sprite = null;
					SDKInputStream.purgeCache();
				}
				// fonts 2 and 3 share one font description, drawn with two palettes
				if (fonts[2] == null || fonts[3] == null) {
					int palettes[] = { 0xffffffff, 5 };
					byte fontData[] = SDKInputStream.loadResourceAsByteArray(3);
					imgs_font_cool = SDKInputStream.loadImageObjectWithPalette(4, palettes);
					fonts[2] = SDKUtils.loadFont(imgs_font_cool[0], fontData);
					fonts[3] = SDKUtils.loadFont(imgs_font_cool[1], fontData);
					imgs_font_cool = null;
					fontData = null;
					SDKInputStream.purgeCache();
				}
				SDKInputStream.purgeCache();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void setState(int p_state) {
		// Entering the current state again does nothing, so no cleanup or loading is repeated.
		if (state == p_state) {
			return;
		}
		SDKCanvas.disableInput(0);
		try {
			Thread.sleep(10L);
		} catch (Exception ex) {
		}
		if (soundManager != null) {
			soundManager.stopSounds();
		}
		XSprite.saved = false;
		// This switch reads the state being left, so it must run before state is overwritten at
		// the end; it releases or resets what that state used.
		switch (state) {
		case 0:
			loadingPercent = 0;
			loadingAnimOffset = 0;
			loadState = 0;
			splashEA = null;
			SDKInputStream.purgeCache();
			break;

		case 4:
			briefingPage = 0;
			break;
		}
		switch (p_state) {
		case 0:
			loadSplashSprite();
			loadState = 0;
			spriteToLoad = 0xffffffff;
			loadingAnimState = 0;
			break;
		case 1:
			// Dropping the splash sprite and fonts 2 and 3 lets loadSplashSprite reload them when
			// state 0 is entered again.
			sprites[13] = null;
			fonts[3] = null;
			fonts[2] = null;
			System.gc();
			playState = savedPlayState;
			break;
		case 2:
			menu.openMenuWithAnimation();
			bSetStateMenu = true;
			break;
		case 3:
			SDKUtils.loadStringsChunk(2);
			mgInstance.reset("mnu");
			Menu.soundStartTimer = 20;
			break;
		case 4:
			loadingAnimState = 0;
			loadLevelState = 0;
			currentSpriteToLoad = 0;
			break;
		case 6:
			splashEA = SDKInputStream.loadImageObject(0);
			break;
		}
		// Assigned last so both switches above can tell the old state from the new one.
		state = p_state;
	}

	static XSprite[] sprites;
	public static int state;
	public static int spriteToLoad;

	public static SDKMoreGames mgInstance;
	public static byte savedPlayState;
	public static SDKSoundManager soundManager;
	public static boolean bSetStateMenu = false;
	public static Menu menu;

	private static SDKImage splashEA;

	private static SDKImage imgs_font_cool[];
	public static int loadLevelState;
	static int currentSpriteToLoad = 0;
	public static int briefingPage;
	public static int loadingPercent;
	public static int loadingAnimState;

	public static Object fonts[];
	public static int loadingAnimOffset;
	public static byte playState;
	public static int loadState;
}
