/*
 * Implements an immutable singly linked list made of Nel cells, each holding a head, a tail and a
 * cached length, ending in the empty Nil. Cells never change after construction, so lists share
 * tails freely. Prepending one element costs a single new cell, while append rebuilds the
 * receiver's cells in front of the appended list. Most Nel operations walk the list through its
 * iterator and collect results with append, so building n elements this way copies the partial
 * result n times. Absent heads, indices and arrays come back as empty Optionals rather than
 * exceptions, and sequence and mapM lift Optional results over a whole list.
 */
package splc.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;

public abstract class List<T> implements Iterable<T> {

    @SuppressWarnings("unchecked")
    private static final Nil<?> nil = new Nil<>();

    private List() {
    }

    /**
     * Calls f with 0 up to size - 1 in order; a size of zero or below gives the empty list.
     */
    public static final <T> List<T> fill(final int size, final IntFunction<T> f) {
        List<T> result = empty();
        for (int i = 0; i < size; ++i)
            result = result.append(f.apply(i));
        return result;
    }

    @SafeVarargs
    public static final <T> List<T> of(final T... elements) {
        List<T> result = empty();
        // Walks the array from the end so each cons puts elements[i] in front, keeping the
        // original order without any append.
        for (int i = elements.length - 1; i >= 0; --i)
            result = new Nel<>(elements[i], result);
        return result;
    }

    @SuppressWarnings("unchecked")
    public static final <T> List<T> of(final Iterable<T> elements) {
        final var buffer = new ArrayList<T>();
        for (final var element : elements)
            buffer.add(element);

        final var array = (T[]) buffer.toArray();
        return of(array);
    }

    @SuppressWarnings("unchecked")
    public static final <T> List<T> empty() {
        return (List<T>) nil;
    }

    public static final <T> List<T> nil() {
        return empty();
    }

    public static final <T> Optional<List<T>> sequence(List<Optional<T>> list) {
        // Any empty Optional makes the whole result empty; e.g. [Some 1, None, Some 3] gives
        // empty, while [Some 1, Some 3] gives Some [1, 3].
        return list.foldLeft(Optional.of(empty()), (acc, n) -> acc.flatMap(lst -> n.map(lst::append)));
    }

    public static final <A, B> Optional<List<B>> mapM(final List<A> list, final Function<A, Optional<B>> f) {
        // Maps first and sequences afterwards, so f runs on every element even after one returns
        // empty.
        return sequence(list.map(f));
    }

    /**
     * Counts index down while stepping through cells. A negative index never reaches zero and an
     * index past the end runs off the list, and both give empty. A null element at the index also
     * yields empty, through headOption.
     */
    public final Optional<T> at(int index) {
        List<T> current = this;
        while (current.nonEmpty()) {
            if (index == 0)
                return current.headOption();
            current = current.tail();
            --index;
        }

        return Optional.empty();
    }

    public final List<Tuple<T, Integer>> zipWithIndex() {
        // Pairs each element with its position, e.g. [a, b] becomes [(a, 0), (b, 1)].
        return zipWith(fill(size(), i -> i));
    }

    public final <U> List<Tuple<T, U>> zipWith(final Iterable<U> iterable) {
        List<Tuple<T, U>> result = empty();

        Iterator<T> first = iterator();
        Iterator<U> second = iterable.iterator();

        // Stops at the shorter of the two sequences, dropping the longer one's extra elements.
        while (first.hasNext() && second.hasNext())
            result = result.append(Tuple.of(first.next(), second.next()));

        return result;
    }

    public abstract <U> U foldLeft(final U zero, BiFunction<U, T, U> f);

    public abstract <U> U foldRight(final U zero, BiFunction<T, U, U> f);

    public abstract List<T> reverse();

    public abstract Optional<T[]> toArray();

    public abstract Optional<T> headOption();

    public abstract Optional<T> lastOption();

    public abstract List<T> init();

    public abstract List<T> tail();

    public abstract int size();

    public abstract int length();

    public abstract boolean nonEmpty();

    public abstract boolean isEmpty();

    public abstract <U> List<U> map(final Function<T, U> f);

    public abstract <U> List<U> flatMap(final Function<T, List<U>> f);

    public abstract boolean forall(final Predicate<T> f);

    public abstract boolean exists(final Predicate<T> f);

    public abstract Optional<T> find(final Predicate<T> f);

    public abstract String mkString(final String delimiter);

    public abstract String mkString(final String start, final String delimiter, final String end);

    public abstract List<T> filter(final Predicate<T> f);

    @SafeVarargs
    public final List<T> append(final T... elements) {
        // Wraps the varargs array in an iterable over that same array, so the Iterable overload
        // handles both forms.
        return append(new Iterable<T>() {

            @Override
            public Iterator<T> iterator() {
                return new Iterator<>() {

                    private int ptr = 0;

                    @Override
                    public boolean hasNext() {
                        return ptr < elements.length;
                    }

                    @Override
                    public T next() {
                        return elements[ptr++];
                    }
                };
            }
        });
    }

    public abstract List<T> append(final Iterable<T> elements);

    @SafeVarargs
    public final List<T> prepend(final T... elements) {
        // single elements are consed directly onto this list
        if (elements.length == 1)
            return new Nel<>(elements[0], this);

        // Zero or several elements go through the Iterable overload, which keeps their order in
        // front of this list.
        return prepend(new Iterable<T>() {

            @Override
            public Iterator<T> iterator() {
                return new Iterator<>() {

                    private int ptr = 0;

                    @Override
                    public boolean hasNext() {
                        return ptr < elements.length;
                    }

                    @Override
                    public T next() {
                        return elements[ptr++];
                    }
                };
            }
        });
    }

    public abstract List<T> prepend(final Iterable<T> elements);

    /**
     * A non-empty cell; its private constructor is called only from List's own methods, so every
     * cell's len matches its tail.
     */
    public static final class Nel<T> extends List<T> {

        private final T head;
        private final int len;
        private final List<T> tail;

        private Nel(final T head, final List<T> tail) {
            this.head = head;
            this.tail = tail;
            // Caching the length makes size and length constant time, and it keeps the length
            // check in equals cheap.
            this.len = tail.length() + 1;
        }

        @Override
        public Iterator<T> iterator() {
            return new Iterator<>() {

                // The cursor starts at this cell and moves along tails until it reaches Nil.
                private List<T> current = Nel.this;

                @Override
                public boolean hasNext() {
                    return current.nonEmpty();
                }

                @Override
                public T next() {
                    if (current.isEmpty())
                        throw new NoSuchElementException("Iteration over empty list!");

                    // The cast holds because current was checked non-empty just above.
                    final var result = ((Nel<T>) current).head;
                    current = current.tail();
                    return result;
                }
            };
        }

        @Override
        public Optional<T> headOption() {
            // A null head is reported as empty, the same as for Nil.
            return Optional.ofNullable(head);
        }

        @Override
        public Optional<T> lastOption() {
            if (tail.isEmpty())
                return Optional.ofNullable(head);

            // Recurses once per cell, so stack depth grows with the list's length.
            return tail.lastOption();
        }

        @Override
        @SuppressWarnings("unchecked")
        public List<T> init() {
            List<T> result = empty();
            List<T> current = this;

            // Copies every head except the last, so a one-element list gives the empty list.
            while (current.tail().nonEmpty()) {
                result = result.append(((Nel<T>) current).head);
                current = current.tail();
            }

            return result;
        }

        @Override
        public List<T> tail() {
            return this.tail;
        }

        @Override
        public int size() {
            return len;
        }

        @Override
        public int length() {
            return len;
        }

        @Override
        public boolean nonEmpty() {
            return true;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public <U> List<U> map(final Function<T, U> f) {
            List<U> result = empty();

            for (T element : this)
                result = result.append(f.apply(element));

            return result;
        }

        @Override
        public <U> List<U> flatMap(final Function<T, List<U>> f) {
            List<U> result = empty();

            // f returns a list, so this call resolves to the Iterable append overload and
            // concatenates each result in order.
            for (T element : this)
                result = result.append(f.apply(element));

            return result;
        }

        @Override
        @SuppressWarnings("unchecked")
        public List<T> append(final Iterable<T> elements) {
            List<T> tail;

            // An appended List becomes the shared tail of the result; any other iterable is first
            // copied into a list.
            if (elements instanceof List<?>)
                tail = (List<T>) elements;
            else
                tail = of(elements);

            final var reverse = reverse();

            // Consing this list's elements in reverse order onto the tail puts them back in their
            // original order in front of it; e.g. [1, 2] append [3] conses 2 and then 1 onto [3],
            // giving [1, 2, 3].
            for (var element : reverse)
                tail = tail.prepend(element);

            return tail;
        }

        @Override
        @SuppressWarnings("unchecked")
        public List<T> prepend(final Iterable<T> elements) {
            int size = 0;
            T head = null;

            // Stops after the second element, since only whether the count is exactly one matters.
            for (var element : elements) {
                ++size;
                if (size > 1)
                    break;
                head = element;
            }

            if (size == 1)
                return new Nel<T>(head, this);

            // Otherwise the elements form the front and this list is appended after them; an empty
            // iterable just rebuilds this list.
            if (elements instanceof List<?>)
                return ((List<T>) elements).append(this);

            return of(elements).append(this);
        }

        @Override
        public <U> U foldLeft(final U zero, BiFunction<U, T, U> f) {
            U acc = zero;

            for (T element : this)
                acc = f.apply(acc, element);

            return acc;
        }

        @Override
        public <U> U foldRight(final U zero, BiFunction<T, U, U> f) {
            // Folds the reversed list with the arguments swapped, so [a, b] gives f(a, f(b,
            // zero)); the lambda's first parameter is the accumulator and the second the element.
            return reverse().foldLeft(zero, (next, acc) -> f.apply(acc, next));
        }

        @Override
        public List<T> reverse() {
            List<T> result = empty();
            for (T element : this)
                result = result.prepend(element);
            return result;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Optional<T[]> toArray() {
            // The array component type is the closest class of all non-null elements, or Object.
            Class<?> type = null;
            for (T element : this) {
                if (element == null)
                    continue;
                if (type == null)
                    type = element.getClass();
                // Climbs superclasses until the class also fits this element; e.g. an Integer
                // followed by a Long widens Integer to Number. Object fits anything, so the climb
                // always ends.
                while (!type.isInstance(element))
                    type = type.getSuperclass();
            }
            // Only a list whose elements are all null falls back to Object.
            T[] result = (T[]) Array.newInstance(type == null ? Object.class : type, len);

            int i = 0;
            for (T element : this) {
                result[i] = element;
                ++i;
            }

            return Optional.of(result);
        }

        @Override
        public String toString() {
            return mkString("List(", ", ", ")");
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof List<?>) {
                var other = (List<?>) obj;
                // Equal lengths make the cast of other to Nel inside the loop hold, since other
                // keeps as many cells as remain in this list.
                if (other.length() == (len)) {
                    for (var element : this) {
                        // Elements are compared with Objects.equals, so null matches null.
                        if (!Objects.equals(((Nel<?>) other).head, element))
                            return false;
                        other = other.tail();
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Built from the elements, as equals compares them.
            return foldLeft(1, (hash, element) -> 31 * hash + Objects.hashCode(element));
        }

        @Override
        public boolean forall(final Predicate<T> f) {
            for (T element : this)
                if (!f.test(element))
                    return false;

            return true;
        }

        @Override
        public boolean exists(final Predicate<T> f) {
            for (T element : this)
                if (f.test(element))
                    return true;

            return false;
        }

        @Override
        public Optional<T> find(final Predicate<T> f) {
            for (T element : this)
                if (f.test(element))
                    return Optional.of(element);

            return Optional.empty();
        }

        @Override
        public String mkString(final String delimiter) {
            return mkString("", delimiter, "");
        }

        @Override
        public String mkString(final String start, final String delimiter, final String end) {
            final StringBuilder builder = new StringBuilder(start);
            boolean first = true;

            for (final var element : this) {
                if (!first)
                    builder.append(delimiter);
                // Null elements print as null instead of failing on toString.
                if (element == null)
                    builder.append("null");
                else
                    builder.append(element.toString());
                first = false;
            }

            builder.append(end);
            return builder.toString();
        }

        @Override
        public List<T> filter(final Predicate<T> f) {
            List<T> result = empty();

            for (final var element : this) {
                // Kept elements stay in their original order.
                if (f.test(element))
                    result = result.append(element);
            }

            return result;
        }
    }

    /**
     * The empty list; most operations return it or a neutral value, e.g. forall gives true and
     * exists gives false.
     */
    public static final class Nil<T> extends List<T> {

        @Override
        public Iterator<T> iterator() {
            return new Iterator<>() {

                @Override
                public boolean hasNext() {
                    return false;
                }

                @Override
                public T next() {
                    throw new NoSuchElementException("Iteration over empty list!");
                }

            };
        }

        @Override
        public Optional<T> headOption() {
            return Optional.empty();
        }

        @Override
        public Optional<T> lastOption() {
            return Optional.empty();
        }

        @Override
        public List<T> init() {
            // init and tail of the empty list are the empty list itself rather than an error.
            return this;
        }

        @Override
        public List<T> tail() {
            return this;
        }

        @Override
        public int size() {
            return 0;
        }

        @Override
        public int length() {
            return 0;
        }

        @Override
        public boolean nonEmpty() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public <U> List<U> map(final Function<T, U> f) {
            return empty();
        }

        @Override
        public <U> List<U> flatMap(final Function<T, List<U>> f) {
            return empty();
        }

        @Override
        public List<T> append(final Iterable<T> input) {
            // Appending to or prepending onto the empty list copies the input into a new list.
            return of(input);
        }

        @Override
        public List<T> prepend(final Iterable<T> input) {
            return of(input);
        }

        @Override
        public <U> U foldLeft(final U zero, BiFunction<U, T, U> f) {
            return zero;
        }

        @Override
        public <U> U foldRight(final U zero, BiFunction<T, U, U> f) {
            return zero;
        }

        @Override
        public List<T> reverse() {
            return empty();
        }

        @Override
        public Optional<T[]> toArray() {
            // Gives empty rather than an empty array, since no element type is known.
            return Optional.empty();
        }

        @Override
        public String toString() {
            return "List()";
        }

        @Override
        public boolean equals(Object obj) {
            // Equal to any empty List, whichever class holds it.
            return obj instanceof List<?> && ((List<?>) obj).isEmpty();
        }

        @Override
        public boolean forall(final Predicate<T> f) {
            return true;
        }

        @Override
        public boolean exists(final Predicate<T> f) {
            return false;
        }

        @Override
        public Optional<T> find(final Predicate<T> f) {
            return Optional.empty();
        }

        @Override
        public String mkString(final String delimiter) {
            return mkString("", delimiter, "");
        }

        @Override
        public String mkString(final String start, final String delimiter, final String end) {
            // With no elements only the two ends remain; e.g. start "[" and end "]" give "[]".
            return start + end;
        }

        @Override
        public List<T> filter(final Predicate<T> f) {
            return empty();
        }

    }

}
