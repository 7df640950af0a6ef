/*
 * Holds an optional one-byte payload: init keeps only the first byte given, and a null value
 * serializes to an empty array of length 0.
 */
package com.evvivan.gofind.comms.muppet;

public class SingleByteData extends CommandData
{
   private static final String TAG = SingleByteData.class.getSimpleName();
   
   public Byte data;

   @Override
   public byte[] getBytes()
   {
      return data == null ? new byte[0] : new byte[] { data };
   }

   @Override
   public int length()
   {
      return data == null ? 0 : 1;
   }
   
   @Override
   public void init(byte... bytes)
   {
      if(bytes != null && bytes.length > 0)
         data = bytes[0];
   }
}
