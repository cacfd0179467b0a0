//ロード状況描画インターフェース
interface LoadStatusDrawable {
	/**
	 * Both methods take no arguments, so any progress state lives in the implementer.
	 */
	public abstract void addLoadStatus();
	public abstract void repaint();
}
