package cn.o.control;

/**
 * This is listener's interface
 * */

public interface TitleBarCallback {
	/**
	 * Called on every back-button click while a callback is registered.
	 */
	void onBack();
}
