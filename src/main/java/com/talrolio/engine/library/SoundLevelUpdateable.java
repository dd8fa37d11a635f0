/*
 * Receives each new sound level as a float.
 */
package com.talrolio.engine.library;

public interface SoundLevelUpdateable {
	public void setSoundValue(float value);
}
