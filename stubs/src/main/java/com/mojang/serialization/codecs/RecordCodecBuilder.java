// Stand-in for DataFixerUpper's RecordCodecBuilder, written for this project: builds a map codec for a
// record from its fields, each with a getter, combined by Instance.group(...).apply(instance, constructor).
package com.mojang.serialization.codecs;

import java.util.function.BiFunction;
import java.util.function.Function;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.datafixers.util.Function3;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    public static final class Mu<O> implements K1 {
    }

    private interface FieldDecoder<F> {
        <T> DataResult<F> decode(DynamicOps<T> ops, T map);
    }

    private interface FieldEncoder<O> {
        <T> DataResult<T> encode(O input, DynamicOps<T> ops, T map);
    }

    private final FieldDecoder<F> decoder;
    private final FieldEncoder<O> encoder;

    private RecordCodecBuilder(FieldDecoder<F> decoder, FieldEncoder<O> encoder) {
        this.decoder = decoder;
        this.encoder = encoder;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(new FieldDecoder<>() {
            @Override
            public <T> DataResult<F> decode(DynamicOps<T> ops, T map) {
                return codec.decode(ops, map);
            }
        }, new FieldEncoder<>() {
            @Override
            public <T> DataResult<T> encode(O input, DynamicOps<T> ops, T map) {
                return codec.encode(getter.apply(input), ops, map);
            }
        });
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> record = unbox(builder.apply(new Instance<>()));
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(O input, DynamicOps<T> ops, T prefix) {
                // Starts from ops.emptyMap() and ignores prefix, whereas a DataFixerUpper record
                // codec merges its fields into the given prefix map.
                return record.encoder.encode(input, ops, ops.emptyMap());
            }

            @Override
            public <T> DataResult<O> parse(DynamicOps<T> ops, T input) {
                return record.decoder.decode(ops, input);
            }
        };
    }

    private static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> app) {
        return (RecordCodecBuilder<O, F>) app;
    }

    public static final class Instance<O> implements Applicative<RecordCodecBuilder.Mu<O>, Instance.Mu<O>> {
        public static final class Mu<O> implements Applicative.Mu {
        }

        public <T1, T2> Products.P2<RecordCodecBuilder.Mu<O>, T1, T2> group(
                App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2) {
            return new Products.P2<>(t1, t2);
        }

        public <T1, T2, T3> Products.P3<RecordCodecBuilder.Mu<O>, T1, T2, T3> group(
                App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3) {
            return new Products.P3<>(t1, t2, t3);
        }

        @Override
        public <A, B, R> App<RecordCodecBuilder.Mu<O>, R> apply2(BiFunction<A, B, R> function,
                App<RecordCodecBuilder.Mu<O>, A> a, App<RecordCodecBuilder.Mu<O>, B> b) {
            RecordCodecBuilder<O, A> first = unbox(a);
            RecordCodecBuilder<O, B> second = unbox(b);
            return new RecordCodecBuilder<>(new FieldDecoder<>() {
                @Override
                public <T> DataResult<R> decode(DynamicOps<T> ops, T map) {
                    // Stops at the first field that fails to decode, so only that field's error is
                    // reported; DataFixerUpper decodes every field and joins their error messages.
                    return first.decoder.decode(ops, map).flatMap(x -> second.decoder.decode(ops, map).map(y -> function.apply(x, y)));
                }
            }, new FieldEncoder<>() {
                @Override
                public <T> DataResult<T> encode(O input, DynamicOps<T> ops, T map) {
                    // Likewise stops encoding at the first failing field rather than collecting
                    // every field's error.
                    return first.encoder.encode(input, ops, map).flatMap(next -> second.encoder.encode(input, ops, next));
                }
            });
        }

        @Override
        public <A, B, C, R> App<RecordCodecBuilder.Mu<O>, R> apply3(Function3<A, B, C, R> function,
                App<RecordCodecBuilder.Mu<O>, A> a, App<RecordCodecBuilder.Mu<O>, B> b, App<RecordCodecBuilder.Mu<O>, C> c) {
            App<RecordCodecBuilder.Mu<O>, Function<C, R>> partial = apply2((A x, B y) -> z -> function.apply(x, y, z), a, b);
            return apply2((Function<C, R> rest, C z) -> rest.apply(z), partial, c);
        }
    }
}
