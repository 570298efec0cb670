/*
 * Four public int arrays of fixed attribute ids. final fixes only the array references, so any
 * caller can still change the entries.
 */
package app.ui.style;

public final class StyleableIds {
	/**
	 * Entries keep the order written here; code that indexes into these arrays by position depends
	 * on that order.
	 */
	public static final int[] firstAttrs = new int[] {
		16842948, 16842987, 16842993, 2130968813, 2130968964, 2130968965, 2130968966, 2130968967,
		2130968968, 2130969099, 2130969373, 2130969420, 2130969431
	};
	
	public static final int[] secondAttrs = new int[] {
		2130969462, 2130969463, 2130969464, 2130969465, 2130969466, 2130969467, 2130969468, 2130969469
	};
	
	public static final int[] thirdAttrs = new int[] { 2130969569 };
	
	public static final int[] fourthAttrs = new int[] {
		16842752, 16842970, 2130968727, 2130968914, 2130968915, 2130968916, 2130969311, 2130969314, 2130969550
	};
}
