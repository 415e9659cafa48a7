/*
 * Adapts a segment factory to a two-argument function reference: invoke unboxes a numeric id and
 * builds a new ChannelSegment linked to the given previous segment, on that segment's channel.
 * CREATE_SEGMENT is the one shared instance.
 */
package unnamed;

import java.util.Objects;

public final class ChannelSegmentCreator extends FunctionReference implements Function2 {
   public static final ChannelSegmentCreator CREATE_SEGMENT;

   @Override
   public final Object invoke(Object id, Object previous) {
      long segmentId = ((Number)id).longValue();
      ChannelSegment prev = (ChannelSegment)previous;
      // The previous segment and its channel must both be non-null; a null channel throws before
      // any segment is built.
      return new ChannelSegment(segmentId, prev, Objects.requireNonNull(prev.channel), 0);
   }

   static {
      CREATE_SEGMENT = new ChannelSegmentCreator(2, ChannelSegments.class, "createSegment", "createSegment(JLkotlinx/coroutines/channels/ChannelSegment;)Lkotlinx/coroutines/channels/ChannelSegment;", 1);
   }

   public ChannelSegmentCreator(int arity, Class owner, String name, String signature, int flags) {
      super(arity, owner, name, signature, flags);
   }
}
