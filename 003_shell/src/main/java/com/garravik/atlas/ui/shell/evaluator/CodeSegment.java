package com.garravik.atlas.ui.shell.evaluator;

import com.garravik.atlas.ui.shell.FormattingUtil;

/**
 * 
 * A simple class that holds the various aspects
 * of a command processed by the Eclipse console.
 */
public class CodeSegment {
	
	/* various state of the code command */
	public static enum CodeSegmentStatus { QUEUED, INPROC, SUCCESS, FAILURE, TERMINATED };
	
	/* variables */
	private final String command;
	private String result;
	private CodeSegmentStatus status;
	private int commandNumber;
	private boolean specialCommand;
	
	public CodeSegment(String command){
		
		/* reject null and blank commands */
		if(command == null || command.trim().isEmpty())
			throw new IllegalArgumentException(FormattingUtil.CODE_SEGMENT_NULL_INPUT_CMD_ERR_MSG);
		
		this.command = command;
		this.status = CodeSegmentStatus.QUEUED;
		// Only a colon in the first character marks a special command; leading whitespace makes it
		// an ordinary one.
		this.specialCommand = command.startsWith(FormattingUtil.SPL_CMD_INFO_REQUEST_CMD);
	}
	
	public void setCommandNumber(int commandNumber){
		this.commandNumber = commandNumber;
	}
	
	public int getCommandNumber(){
		return commandNumber;
	}
	
	public String getResult(){
		return result;
	}
	
	public void setResult(String result){
		this.result = result;
	}
	
	/**
	 * Status access is synchronized because evaluate reads it again after interpreting to see
	 * whether it became TERMINATED.
	 */
	public synchronized CodeSegmentStatus getStatus(){
		return status;
	}
	
	public synchronized void setStatus(CodeSegmentStatus status){
		this.status = status;
	}
	 
	public String getCommand(){
		return command;
	}
		
	public boolean isSpecialCommand(){
		return specialCommand;
	}
	
	@Override
	public String toString(){
		return String.format("[ Cmd : %s @ Command : %s", this.command, this.commandNumber);
	}
	
	@Override
	public boolean equals(Object obj){
		
		/* are they of the same type */
		if(! (obj instanceof CodeSegment))
			return false;
		
		CodeSegment rhs = (CodeSegment) obj;
		/* are they the same */
		if( this.command.equals(rhs.getCommand()) && this.commandNumber == rhs.getCommandNumber()) 
			return true;
		else 
			return false;
	}
	
	@Override
	public int hashCode(){
		// Equal segments have equal commands, and so equal lengths, which keeps this consistent
		// with equals.
		return this.command.length();
	}
}
