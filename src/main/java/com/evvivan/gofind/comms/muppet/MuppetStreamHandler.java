/*
 * Wraps Muppet commands in a six-byte container (start byte 0x7E, sequence, CRC-8 of the payload,
 * type, two-byte size) and unwraps received containers. parseInput checks the start byte, the
 * exact length and the CRC before handing the payload to MuppetCommand.create. parseOutput builds
 * the container around a command's bytes, taking a rolling sequence number from getCount.
 */
package com.evvivan.gofind.comms.muppet;

import android.util.Log;

import com.evvivan.gofind.comms.Command;
import com.evvivan.gofind.comms.Crc8;
import com.evvivan.gofind.comms.CrcValidator;

import java.util.Arrays;

public class MuppetStreamHandler extends DetectorStreamHandler<Byte>
{
   private static final int CONTAINER_HEADER_LENGTH = 6;
   
   private static final String TAG = MuppetStreamHandler.class.getSimpleName();
   private static final byte START = 0x7E;
   
   /**
    * Sequence counter shared by every parseOutput call on this handler; getCount keeps it within
    * 0..255.
    */
   private int count = 0;

   @Override
   public CrcValidator<Byte> onCreateCrcValidator()
   {
      return new Crc8();
   }

   @Override
   public MuppetCommand<?> parseInput(byte[] data) throws Command.InputParsingException
   {
      // Basic checks
      if(data == null || data.length == 0)
      {
         Log.e(TAG, String.format("parseInput; input[] %s", data == null ? "is null" : " is empty"));
         throw new Command.InputParsingException(Command.ParseError.NULL_OR_EMPTY_INPUT);
      }
      
      // Mininum length check
      if(data.length < CONTAINER_HEADER_LENGTH)
      {
         Log.e(TAG, Command.ParseError.MISSING_DATA.message);
         throw new Command.InputParsingException(Command.ParseError.MISSING_DATA);
      }
      
      int index = 0;
      
      if(data[index] != START)    // 0
      {
         Log.e(TAG, "First byte is not START");
         throw new Command.InputParsingException(Command.ParseError.INCORRECT_START);
      }
      
      byte sequence = data[++index]; // 1
      byte crcByte = data[++index]; // 2
      byte type = data[++index]; // 3
      
      // Big-endian size with each byte masked to avoid sign extension: 0x01 0x02 gives 258 payload
      // bytes.
      int dataLength = ((data[++index] << 8) & 0xFF00) | (data[++index] & 0xFF); // 4, 5
      
      // An exact match is required, so input with trailing bytes is rejected as well as truncated
      // input.
      if(data.length != (dataLength + CONTAINER_HEADER_LENGTH)) // 6 + size, the entire set of bytes
      {
         Log.e(TAG, "Corrupted data, input.length is not equal to Container Header Length (6) + Size("+dataLength+")");
         throw new Command.InputParsingException(Command.ParseError.CORRUPTED_DATA);
      }
      
      // Validate the data for errors
      byte[] payloadData = Arrays.copyOfRange(data, CONTAINER_HEADER_LENGTH, dataLength + CONTAINER_HEADER_LENGTH);
      // The CRC covers only the payload, not the header bytes, mirroring getCrc(payloadBytes) in
      // parseOutput.
      if(!validate(payloadData, crcByte))
      {
         Log.e(TAG, "CRC checks failed");
         throw new Command.InputParsingException(Command.ParseError.CRC_MISMATCH);
      } 
      
      // Parse the command from the data and return
      return MuppetCommand.create(payloadData);
   }

   // Container Header format :
   // START | SEQ | CRC-8 | TYPE | SIZE | PAYLOAD
   @Override
   public byte[] parseOutput(MuppetCommand<?> object)
   {
      // Payload - parse the commands contained inside into a byte array
      byte[] payloadBytes = object.getBytes();
      // Get size byte
      short size = (short)payloadBytes.length;
      // Pre-allocate the complete byte container to be able to access directly
      byte[] output = new byte[CONTAINER_HEADER_LENGTH + size];
      int index = 0;
      
      // Compose Container header wrapper
      output[index] = START;                          // 0
      // Each output container takes the next sequence value, wrapping from 255 back to 0.
      output[++index] = getCount();                   // 1
      output[++index] = getCrc(payloadBytes);       // 2
      output[++index] = Type.USER_SETTINGS_CONTROL.type; // 3
      // High byte of the size first, then the low byte: a 258-byte payload writes 0x01 then 0x02.
      output[++index] = (byte)(size >> 8);            // 4
      output[++index] = (byte)((size << 8) >> 8);     // 5
      // Concat payload
      index++;
      for(byte b : payloadBytes)
         output[index++] = b;
      return output;
   }
   
   private synchronized byte getCount()
   {
      try
      {
         // Returns the value from before the increment; the finally block then resets the counter
         // to 0 once it passes 255, so values run 0..255 and repeat. synchronized keeps concurrent
         // callers from getting the same value.
         return (byte)(this.count++ & 0xFF);
      }
      finally
      {
         if(this.count > 255) // index 0 - 255
            this.count = 0;
      }
   }
}
