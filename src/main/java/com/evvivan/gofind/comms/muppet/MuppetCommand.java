package com.evvivan.gofind.comms.muppet;

import android.util.Log;

import com.evvivan.gofind.comms.Command;
import com.evvivan.gofind.util.Logger;

import java.util.Arrays;

/**
 * Layered data wrapper class
 * 
 */
public abstract class MuppetCommand<K extends CommandData> extends Command
{
   private static final String TAG = MuppetCommand.class.getSimpleName();
   
   protected ControlHeader controlHeader;
   protected K data;
   
   public MuppetCommand() { }
   
   /**
    * Creates a new out-bound MuppetCommand
    * @param control
    */
   public MuppetCommand(Control control)
   {
      // These abstract methods run before subclass fields are initialised, so implementations must
      // return constants.
      controlHeader = new ControlHeader(control, getControlGroup(), getCommandId());
      data = onCreateCommandData(control);
   }
   
   public MuppetCommand(Control control, ControlGroup controlGroup, K data)
   {
      controlHeader = new ControlHeader(control, controlGroup, getCommandId());
      this.data = data;
   }

   protected K onCreateCommandData(Control control) { return null; }
   
   public abstract CommandId getCommandId();
   public abstract ControlGroup getControlGroup();
   protected abstract Class<K> getDataClass();
   
   /**
    * Creates a new In-bound MuppetCommand with an optional byte of data
    * @param control
    * @throws InstantiationException
    * @throws IllegalAccessException
    */
   public MuppetCommand<K> createWith(Control control) throws InstantiationException, IllegalAccessException
   {
      return createWith(control, null);
   }
   public MuppetCommand<K> createWith(Control control, byte[] data) throws InstantiationException, IllegalAccessException
   {
      controlHeader = new ControlHeader(control, getControlGroup(), getCommandId());
      // A data object is always created, even with no payload, so getData() on an in-bound command
      // never returns null.
      this.data = getDataClass().newInstance();
      if(data != null)
         this.data.init(data);
      
      return this;
   }
   
   public ControlHeader getControlHeader() { return controlHeader; }
   public Control getControl() { return controlHeader.control; }
   public K getData() { return data; }
   
   @Override
   public byte[] getBytes()
   {
      byte[] bytes = null;
      if(controlHeader == null)
         Log.e(TAG, "ControlHeader for MuppetCommand is null !!");
      else
      {
         byte[] controlHeaderBytes = controlHeader.getBytes();
         if(data == null)
            bytes = controlHeader.getBytes();
         else
         {
            byte[] dataBytes = data.getBytes();
            // Output is the control header bytes followed directly by the data bytes, with no
            // separator.
            bytes = new byte[controlHeaderBytes.length + dataBytes.length];
            
            int index = 0;
            for(byte b : controlHeaderBytes)
               bytes[index++] = b;
            for(byte b : dataBytes)
               bytes[index++] = b;
         }
      }
      
      return bytes;
   }

   @Override
   public int length()
   {
      return 0;
   }
   
   @Override
   public String toString()
   {
      return String.format("Control: %s, ControlGroup: %s, CommandId: %s, Payload Bytes: %s"
            , controlHeader.control, controlHeader.group, getCommandId(), data == null ? "" : Logger.getHexString(data.getBytes()));
   }
   
   /**
    * Creates a MuppetCommand from received data
    * @param bytes
    * @return
    * @throws InputParsingException
    */
   public static MuppetCommand<?> create(byte[] bytes) throws InputParsingException
   {
      int i = 0;
      // Byte 0 holds the control in its top two bits and the group in its low six; bytes 1 and 2
      // hold a big-endian command id. For example, 0x81 0x01 0x2C gives control 2, group 1 and
      // command 300. Input shorter than these three bytes is rejected as missing data.
      if(bytes.length < 3)
         throw new InputParsingException(ParseError.MISSING_DATA);
      int ctrl = ((bytes[i] >> 6) & 0x03);
      int ctrlGrp = (bytes[i] & 0x3F);
      int cmd = ((bytes[++i] << 8) & 0xFF00) | (bytes[++i] & 0x00FF); 
      
      // Get instances of parsed portion of data
      Control control = Control.get(ctrl);
      ControlGroup group = ControlGroup.get(ctrlGrp);
      CommandId commandId = CommandId.get(cmd);
      
      // An unknown value in any of the three header fields rejects the whole frame.
      if(control == null || group == null || commandId == null)
         throw new InputParsingException(ParseError.PARSING_FAILED);
      
      // Get Class for commandId and try creation with optional payload data
      Class<? extends MuppetCommand<?>> commandClass = CommandId.getClassForId(commandId);
      if(commandClass == null)
         throw new InputParsingException(ParseError.UNKNOWN_COMMAND);
      
      byte[] data;
      // A bare three-byte header means there is no payload, so createWith leaves the new data
      // object uninitialised.
      if(bytes.length == 3)
         data = null;
      else
         data = Arrays.copyOfRange(bytes, 3, bytes.length);
      
      try 
      {
         // This needs a public no-arg constructor on every registered command class. createWith
         // then fills in the header and data of that fresh instance.
         return commandClass.newInstance().createWith(control, data);
      }
      catch(InstantiationException e) 
      {
         e.printStackTrace();
         throw new InputParsingException(ParseError.OTHER,
               "InstantiationException: Please make sure default contructor has been defined");
      }
      catch (IllegalAccessException e)
      {
         e.printStackTrace();
         throw new InputParsingException(ParseError.OTHER,
               "IllegalAccessException: Please make sure default contructor is publicly available");
      }
   }
}
