/*
 * Asks an ordered list of image header parsers for an int result or an ImageType, reading from a
 * ByteBuffer, an InputStream or a ParcelFileDescriptorRewinder. Each public method wraps its
 * source in a g_2 or h_2 callback and passes it to d or h, which call the parsers in list order
 * until one answers something other than -1 or UNKNOWN. Between parsers a buffer goes through
 * J2.a_2.d, a stream is reset to its mark, and a descriptor is wrapped in a new stream for the
 * next parser.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import q2.b_2;

import w2.w_2;

public abstract class a_2 {
   // Returns the first result other than -1 reported by the parsers, or -1.
   private static int d(List<ImageHeaderParser> parsers, a_2.g_2 operation) throws IOException {
      // An empty list yields -1, and an IOException from a parser stops the search and propagates.
      // Example: answers -1, 90, 180 return 90, and the third parser is never called.
      int size = parsers.size();

      for (int i = 0; i < size; i++) {
         int result = operation.a((ImageHeaderParser) parsers.get(i));
         if (result != -1) {
            return result;
         }
      }

      return -1;
   }

   // Returns the first image type other than UNKNOWN reported by the parsers, or UNKNOWN.
   private static ImageHeaderParser.ImageType h(List<ImageHeaderParser> parsers, a_2.h_2 operation) throws IOException {
      int size = parsers.size();

      for (int i = 0; i < size; i++) {
         ImageHeaderParser.ImageType type = operation.a((ImageHeaderParser) parsers.get(i));
         if (type != ImageHeaderParser.ImageType.UNKNOWN) {
            return type;
         }
      }

      return ImageHeaderParser.ImageType.UNKNOWN;
   }

   public static int c(List<ImageHeaderParser> parsers, ByteBuffer buffer, b_2 options) throws IOException {
      // A null buffer yields -1 without calling any parser.
      if (buffer == null) {
         return -1;
      } else {
         return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
               try {
                  return parser.a(buffer, options);
               } finally {
                  // In finally, so it runs after every parser, including one that throws.
                  J2.a_2.d(buffer);
               }
            }
         });
      }
   }

   public static int a(List<ImageHeaderParser> parsers, ParcelFileDescriptorRewinder rewinder, b_2 options) throws IOException {
      return d(parsers, new g_2() {
         @Override
         public int a(ImageHeaderParser parser) throws IOException {
            w_2 stream = null;
            int result;
            try {
               // Each parser gets a new stream over the rewinder's descriptor rather than a shared
               // one.
               stream = new w_2(new FileInputStream(rewinder.a().getFileDescriptor()), options);
               result = parser.b(stream, options);
            } catch (Throwable e) {
               // stream is still null when building it failed; on both paths i() and rewinder.a()
               // run before the result or exception leaves.
               if (stream != null) {
                  stream.i();
               }

               rewinder.a();
               throw e;
            }

            stream.i();
            rewinder.a();
            return result;
         }
      });
   }

   public static int b(List<ImageHeaderParser> parsers, InputStream stream, b_2 options) throws IOException {
      if (stream == null) {
         return -1;
      } else {
         // Wrapped before mark, so mark and reset below act on the w_2 wrapper when the given
         // stream reports no mark support.
         if (!stream.markSupported()) {
            stream = new w_2(stream, options);
         }

         // Read limit 5242880 = 5 * 1024 * 1024 bytes; under the InputStream contract, reset may
         // fail once a parser reads past that many bytes from the mark.
         stream.mark(5242880);
         // Final copy, since stream may have been reassigned and the anonymous class can capture
         // only an effectively final local.
         final InputStream markedStream = stream;
         return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
               try {
                  return parser.b(markedStream, options);
               } finally {
                  // Runs in finally so the next parser reads the same bytes from the mark, even
                  // after a parser throws.
                  markedStream.reset();
               }
            }
         });
      }
   }

   public static ImageHeaderParser.ImageType g(List<ImageHeaderParser> parsers, ByteBuffer buffer) throws IOException {
      // A null buffer gives UNKNOWN with no parser called; otherwise J2.a_2.d(buffer) follows each
      // parser, as in c.
      return buffer == null ? ImageHeaderParser.ImageType.UNKNOWN : h(parsers, new h_2() {
         @Override
         public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
            try {
               return parser.c(buffer);
            } finally {
               J2.a_2.d(buffer);
            }
         }
      });
   }

   public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> parsers, ParcelFileDescriptorRewinder rewinder, b_2 options) throws IOException {
      return h(parsers, new h_2() {
         @Override
         public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
            w_2 stream = null;
            ImageHeaderParser.ImageType type;
            try {
               // Same open, parse and release order as in a, but the parser's d produces a type
               // instead of an int.
               stream = new w_2(new FileInputStream(rewinder.a().getFileDescriptor()), options);
               type = parser.d(stream);
            } catch (Throwable e) {
               if (stream != null) {
                  stream.i();
               }

               rewinder.a();
               throw e;
            }

            stream.i();
            rewinder.a();
            return type;
         }
      });
   }

   public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> parsers, InputStream stream, b_2 options) throws IOException {
      if (stream == null) {
         return ImageHeaderParser.ImageType.UNKNOWN;
      } else {
         // Same wrapping, mark limit and per-parser reset as in b, returning a type instead of an
         // int.
         if (!stream.markSupported()) {
            stream = new w_2(stream, options);
         }

         stream.mark(5242880);
         final InputStream markedStream = stream;
         return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
               try {
                  return parser.d(markedStream);
               } finally {
                  markedStream.reset();
               }
            }
         });
      }
   }

   /**
    * Called once per parser by h; answering UNKNOWN moves h on to the next parser.
    */
   private interface h_2 {
      ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
   }

   /**
    * Called once per parser by d; answering -1 moves d on to the next parser.
    */
   private interface g_2 {
      int a(ImageHeaderParser parser) throws IOException;
   }
}
