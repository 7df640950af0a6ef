/*
 * Pulls complete frames from a circular byte buffer. It jumps to the first 0x7E delimiter, reads
 * the two-byte size four bytes later, and returns the frame only once it is fully buffered,
 * otherwise null.
 */
package com.evvivan.gofind.comms.muppet;

import com.evvivan.gofind.comms.BufferedInputHandler;
import com.evvivan.gofind.comms.Connection;

public class MuppetInputHandler extends BufferedInputHandler
{
   private static final String TAG = MuppetInputHandler.class.getSimpleName();
   
   // Constants
   private static final int HEADER_SIZE = 6;
   private static final int MIN_FRAME_SIZE = 9;
   private static final int OFFSET_START_TO_SIZE = 4;
   public static final byte START_DELIMITER = 0x7E;

   public MuppetInputHandler(Connection.InputHandler inputHandler)
   {
      super(inputHandler);
   }
   public MuppetInputHandler(Connection.InputHandler inputHandler, boolean overwrite)
   {
      super(inputHandler, overwrite);
   }

   /**
    * Reads a complete frame from the buffer if one is available, otherwise returns null
    */
   @Override
   public byte[] getFrame()
   {
      byte[] frame = null;
      int moveToStartPos = moveToStart();
      if(moveToStartPos != -1)
      {
         if(availableForRead() >= MIN_FRAME_SIZE)
         {
            int sizePosition = moveToStartPos + OFFSET_START_TO_SIZE;
            // Positions wrap at the buffer end: with size 64 and the start at 62, the size field
            // is at 66 - 64 = 2.
            if(sizePosition >= size)
               sizePosition = sizePosition - size;
            
            // The size field excludes the six header bytes, so a value of 5 means an 11-byte
            // frame.
            int frameSize = peekUShort(sizePosition) + HEADER_SIZE;
            if(availableForRead() >= frameSize)
            {
               int frameEnd = moveToStartPos + frameSize;
               if(frameEnd >= size)
                  frameEnd = frameEnd - size;
               frame = read(frameEnd);
            }
         }
      }
      
      return frame;
   }
   
   /**
    * Moves read pointer to first occurrence of START delimiter 
    * @return
    */
   private int moveToStart()
   {
      int index = find(START_DELIMITER);
      if(index != -1)
      {
         // Setting read discards any bytes ahead of the delimiter, even when no full frame is
         // buffered yet.
         read = index;
      }
      
      
      return index;
   }

}
