/*
 * Limits text to mMax Unicode code points, so a surrogate pair such as an emoji counts as one
 * character. filter works out how many code points may still be added. It then returns null to
 * accept the input, an empty string to reject it, or a shortened prefix of it.
 */
package jp.selririx.tasukete;

import android.text.InputFilter;
import android.text.Spanned;

public class InputLengthFilter implements InputFilter {
    private final int mMax;

    public InputLengthFilter(int max) {
        mMax = max;
    }
    // サロゲートペアを1文字として数える文字数制限
    @Override
    public CharSequence filter(CharSequence src, int start, int end, Spanned dst,
                               int dstart, int dend) {
        CharSequence filteredText = null;

        // 編集前に、編集箇所の文字を削除した結果の文字数を取得する
        String temp = dst.toString();
        int result = temp.codePointCount(0, temp.length());
        // This is the number of code points left once the replaced range dstart..dend is removed;
        // for example "abcd" with "bc" being replaced leaves 2.
        result = result - temp.codePointCount(dstart, dend);

        // 最大文字数から編集後の文字数を引いてタイプ可能な文字数を計算し、
        // あとはその数だけsourceから分離した文字を返す
        int keep = mMax - result;

        if (keep <= 0) {
            // 入力不可なのでnullではなく空の文字列を返値とする
            filteredText = "";
        } else if (keep >= Character.codePointCount(src, start, end)) {
            // 入力はすべて(IME予測)OKなので文字の変更が行われないnullという制限なしを返値とする
            filteredText = null;
        } else {
            // 入力に制限がかかるので一部の文字を返す(文字数をchar数に直す)
            keep = Character.offsetByCodePoints(src, start, keep) - start;
            // keep is converted from code points to chars. With mMax 2, dst "a" and src of two
            // emoji, keep is 1 and offsetByCodePoints gives 2 chars, so exactly one emoji is
            // returned.
            char seq = src.charAt(start + keep - 1);
            if (Character.isHighSurrogate(seq)) {
                // サロゲートの場合はもう一文字余分に取得する
                keep = keep + 1;
            }
            return src.subSequence(start, start + keep);
        }
        return filteredText;
    }

    public int getMax() {
        return mMax;
    }
}
