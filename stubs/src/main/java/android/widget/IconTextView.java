// Stand-in for android.widget.IconTextView of android-iconify 1.0.9, which knows only its own Font Awesome names: this
// one shows each icon of the app's own Iconify ("{fa-...}", "{ts-...}" or "{ts_...}") as its glyph, in the font that holds it.
package android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.Renrivo.android.icons.iconify.Iconify;

public class IconTextView extends TextView {

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        String glyphs = text == null ? "" : text.toString();
        for (Iconify.IconValue icon : Iconify.IconValue.values()) {
            if (glyphs.contains(icon.formattedName()) || glyphs.contains("{" + icon.name() + "}")) {
                setTypeface(Iconify.getTypeface(getContext(), icon.formattedName()));
                glyphs = glyphs.replace(icon.formattedName(), String.valueOf(icon.character())).replace("{" + icon.name() + "}", String.valueOf(icon.character()));
            }
        }
        super.setText(glyphs, type);
    }
}
