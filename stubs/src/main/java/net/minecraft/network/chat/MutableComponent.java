// Stand-in for Minecraft's MutableComponent: a component that takes siblings and styles.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * Component arguments of a translation are flattened to plain text here and drawn in the
 * surrounding style, while Minecraft keeps each argument's own style.
 */
public class MutableComponent implements Component {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private final String text;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, String fallback, Object[] args) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String sibling) {
        return append(Component.literal(sibling));
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(Style style) {
        this.style = style.applyTo(this.style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            style = style.applyFormat(format);
        }
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, fallback, args);
        copy.style = style;
        // Siblings are deep-copied here, while Minecraft's copy only copies the sibling list and
        // shares the sibling components themselves.
        siblings.forEach(sibling -> copy.siblings.add(sibling.copy()));
        return copy;
    }

    @Override
    public void visit(StyledTextVisitor visitor, Style parent) {
        Style own = style.applyTo(parent);
        visitor.accept(own, ownText());
        siblings.forEach(sibling -> sibling.visit(visitor, own));
    }

    private String ownText() {
        if (text != null) {
            return text;
        }
        String pattern = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        StringBuilder result = new StringBuilder();
        Matcher matcher = ARGUMENT.matcher(pattern);
        int next = 0;
        while (matcher.find()) {
            String replacement;
            if (matcher.group(2).equals("%")) {
                replacement = "%";
            } else {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                Object arg = index >= 0 && index < args.length ? args[index] : "";
                replacement = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    @Override
    public String getString() {
        StringBuilder result = new StringBuilder();
        visit((s, part) -> result.append(part), Style.EMPTY);
        return result.toString();
    }

    @Override
    public String toString() {
        return key != null ? "translation{key='" + key + "', args=" + Arrays.toString(args) + "}" : "literal{" + text + "}";
    }
}
