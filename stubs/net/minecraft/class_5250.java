// Stand-in for Minecraft 1.21.1's MutableText (class_5250): a literal string followed by the texts appended to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private static final String CODES = "0123456789abcdefl";
    private static final int[] ANSI = {30, 34, 32, 36, 31, 35, 33, 37, 90, 94, 92, 96, 91, 95, 93, 97, 1};
    private final String literal;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String literal) {
        this.literal = literal;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder string = new StringBuilder(literal);
        siblings.forEach(text -> string.append(text.getString()));
        return string.toString();
    }

    @Override
    public String ansi() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            if (c == '§' && i + 1 < literal.length()) {
                int code = CODES.indexOf(literal.charAt(++i));
                out.append("\033[").append(code < 0 ? 0 : ANSI[code]).append('m');
            } else {
                out.append(c);
            }
        }
        if (literal.indexOf('§') >= 0) out.append("\033[0m");
        siblings.forEach(text -> out.append(text.ansi()));
        return out.toString();
    }
}
