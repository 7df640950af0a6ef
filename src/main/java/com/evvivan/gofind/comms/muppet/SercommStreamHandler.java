/*
 * Frames Muppet commands in the Sercomm format (DLE STX, message identifier, size, payload,
 * CRC-16, DLE ETX) and unframes received messages. parseInput checks the fixed start and end
 * bytes, the length and the CRC before passing the payload to MuppetCommand.create. parseOutput
 * doubles every DLE inside the payload as it writes it, while the SIZE byte and the CRC use the
 * unstuffed payload.
 */
package com.evvivan.gofind.comms.muppet;

import android.util.Log;

import com.evvivan.gofind.comms.Command;
import com.evvivan.gofind.comms.CrcValidator;
import com.evvivan.gofind.comms.sercomm.SercommCrc16;

import java.util.Arrays;

/**
 * Sercomm CRC16 stream handler
 * <p/>
 * SERCOMM FORMAT
 * DLE | STX | MESSAGE IDENTIFIER | SIZE | MESSAGE | CRC | DLE | ETX
 */
public class SercommStreamHandler extends DetectorStreamHandler<Integer>
{
   /**
    * Eight bytes of framing surround the payload: DLE, STX, identifier, size, two CRC bytes, DLE,
    * ETX.
    */
   private final static int MINIMUM_LENGTH = 8;
   private final static byte DLE = 0x10, STX = 0x02, ETX = 0x03;
   private final static int CRC_START_INDEX = 2;
   private final static int DATA_START_INDEX = 4;

   private final static String TAG = SercommStreamHandler.class.getSimpleName();

   @Override
   public CrcValidator<Integer> onCreateCrcValidator()
   {
      return new SercommCrc16();
   }

   @Override
   public MuppetCommand<?> parseInput(byte[] data) throws Command.InputParsingException
   {
      // Basic checks
      if (data == null || data.length == 0)
      {
         Log.e(TAG, String.format("parseInput; input[] %s", data == null ? "is null" : " is empty"));
         throw new Command.InputParsingException(Command.ParseError.NULL_OR_EMPTY_INPUT);
      }

      // Minimum length check
      if (data.length < MINIMUM_LENGTH)
      {
         Log.e(TAG, Command.ParseError.MISSING_DATA.message);
         throw new Command.InputParsingException(Command.ParseError.MISSING_DATA);
      }

      int index = 0;

      if ((data[index] != DLE
            || data[index + 1] != STX)
            || (data[data.length - 2] != DLE
            || data[data.length - 1] != ETX))   // 0
      {
         Log.e(TAG, "Incorrect Start or End sequence bytes");
         Log.e(TAG, String.format("DLE: %s , Start: %s, DLE: %s, End: %s",
               Integer.toHexString(data[index]),
               Integer.toHexString(data[index + 1]),
               Integer.toHexString(data[data.length - 2]),
               Integer.toHexString(data[data.length - 1])));
         throw new Command.InputParsingException(Command.ParseError.INCORRECT_START);
      }

      int messageIdentifier = (data[index + 2] & 0x00FF); // 2
      int dataLength = (data[index + 3] & 0x00FF); // 3
      // The CRC sits big-endian just before the closing DLE ETX; bytes 0x12 0x34 give 0x1234.
      int crcHigh = (data[data.length - 4] << 8) & 0xFF00;
      int crcLow = (data[data.length - 3] & 0xFF);

      int crc = crcHigh | crcLow;

      // The size byte counts unstuffed payload bytes, so input that still holds doubled DLEs is
      // longer than this and is rejected; a size of 3 requires an 11-byte message.
      if (data.length != (dataLength + MINIMUM_LENGTH))
      {
         Log.e(TAG, "Corrupted data, input.length is not equal to Minimum Length (8) + Size("+dataLength+")");
         throw new Command.InputParsingException(Command.ParseError.CORRUPTED_DATA);
      }

      // Validate the data for errors
      byte[] payloadData = Arrays.copyOfRange(data, DATA_START_INDEX, dataLength + DATA_START_INDEX);
      // CRC input runs from the identifier through the end of the payload, the same bytes
      // parseOutput builds in dataForCRC16Bytes.
      byte[] crcData = Arrays.copyOfRange(data, CRC_START_INDEX, dataLength + DATA_START_INDEX);

      if (!validate(crcData, crc))
      {
         Log.e(TAG, "SERCOMM CRC check failed");
         throw new Command.InputParsingException(Command.ParseError.CRC_MISMATCH);
      }

      // Parse the command from the data and return
      return MuppetCommand.create(payloadData);
   }

   // Sercomm message format :
   // START | TYPE | SIZE | PAYLOAD | CRC | END
   @Override
   public byte[] parseOutput(MuppetCommand<?> object)
   {
      byte[] output;
      byte[] payloadBytes = object.getBytes();
      // Unstuffed payload length; it is written into the single SIZE byte, which holds it exactly
      // only for lengths up to 255.
      int size = payloadBytes.length;//0 - 255

      // did find DLE byte
      boolean didFindDLE = false;
      int numberDLE = 0;

      // DLE bytes are counted first so the stuffed buffer can be allocated at its exact size.
      for(byte b : payloadBytes)
      {
         int valueOfByte = (b & 0xFF); // one byte 0 - 255
         if(valueOfByte == DLE)
         {
            didFindDLE = true;
            numberDLE++;
            Log.i(TAG, "DLE byte found in data");
         }
      }

      if(didFindDLE)
      {
         byte[] safeBytes = new byte[payloadBytes.length + numberDLE];
         int j = 0;

         // Copies each payload byte and writes a second DLE after every DLE, advancing i twice for
         // it; for example 0x10 0x05 becomes 0x10 0x10 0x05.
         for(int i = 0; i < safeBytes.length; i++)
         {
            safeBytes[i] = payloadBytes[j];

            if((payloadBytes[j] & 0xFF) == DLE)
            {
               safeBytes[++i] = DLE;
            }
            j++;
         }

         payloadBytes = safeBytes;
      }

      // This is the stuffed length. It sizes the output buffer.
      int sizeCheck = payloadBytes.length;

      // check new size
      output = new byte[sizeCheck + MINIMUM_LENGTH];
      int index = 0;
      output[index] = DLE;
      output[++index] = STX;
      output[++index] = Type.USER_SETTINGS_CONTROL.type;
      // SIZE holds the unstuffed length even though the payload written below may be longer.
      output[++index] = (byte) size;

      // Concat payload
      index++;

      byte[] dataForCRC16Bytes = new byte[size + 2];

      // The CRC covers the identifier, SIZE and the payload before DLE doubling, as parseInput
      // checks it once the input handler has collapsed the doubled DLEs.
      dataForCRC16Bytes[0] = Type.USER_SETTINGS_CONTROL.type;
      dataForCRC16Bytes[1] = (byte) size;
      // object.getBytes() is taken again because payloadBytes may by now hold the stuffed copy.
      System.arraycopy(object.getBytes(), 0, dataForCRC16Bytes, 2, size);

      for (byte b : payloadBytes)
      {
         output[index] = b;

         index++;
      }

      int calculatedCRC16 = getCrc(dataForCRC16Bytes);

      // The CRC is written high byte first, matching how parseInput reassembles it from the
      // fourth-last and third-last bytes.
      output[index] = (byte) ((calculatedCRC16 >> 8) & 0xFF);
      output[index + 1] = (byte) (calculatedCRC16 & 0xFF);
      output[index + 2] = DLE;
      output[index + 3] = ETX;

      return output;
   }
}
