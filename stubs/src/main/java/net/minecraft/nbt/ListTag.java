// Stand-in for Minecraft's ListTag (net.minecraft.nbt), only the members the mod and its host call.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * A mutable list of tags. All elements must share one tag type (the binary format stores a single
 * element id), so adding a tag of another type throws IllegalArgumentException.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public ListTag() {
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        checkType(tag, index);
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        checkType(tag, -1);
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    public Optional<CompoundTag> getCompound(int index) {
        return index >= 0 && index < list.size() ? list.get(index).asCompound() : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(int index) {
        return getCompound(index).orElseGet(CompoundTag::new);
    }

    @Override
    public byte getId() {
        return Tag.TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) {
            copy.list.add(tag.copy());
        }
        return copy;
    }

    @Override
    public String toString() {
        return list.stream().map(String::valueOf).collect(Collectors.joining(",", "[", "]"));
    }

    /** Rejects null and tags whose type differs from the elements already held (ignoring slot {@code skip}). */
    private void checkType(Tag tag, int skip) {
        Objects.requireNonNull(tag, "tag");
        for (int i = 0; i < list.size(); i++) {
            if (i == skip) {
                continue;
            }
            if (list.get(i).getId() != tag.getId()) {
                throw new IllegalArgumentException("Tag id " + tag.getId() + " does not match list element id "
                        + list.get(i).getId());
            }
            return;
        }
    }
}
