package jp.selririx.tasukete;

// メッセージタイプ
class MessageType {
	// 回答
	public static final int Answer = 0;
	// メッセージ
	public static final int Message = 1;
	// Image
	public static final int Image = 2;
	// 音声
	public static final int Sound = 3;
}
