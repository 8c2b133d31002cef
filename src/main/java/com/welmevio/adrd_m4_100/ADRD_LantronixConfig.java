package com.welmevio.adrd_m4_100;

import com.welmevio.lantronix.LantronixUtil;

import net.ihg.util.EnumUtil;
import net.ihg.util.ObjectHelper;

/**
 * Configuration object used to set parameters and modes of the execution of the polling process. 
 * 
 */
public class ADRD_LantronixConfig {
	
	private String model;
	
	private String password = "";
	
	private boolean handleReboot;
	
	private long rebootWaitTime;
	
	private int autonomousModeResetWaitTime;	
	
	private int autonomousModeResetRetries;	
	
	/**
	 * Constructor of the configuration object requiring all the parameters.
	 * 
	 * @param model The model of the Lantronix device being used. 
	 * @param password The password to be used in case the Lantronix module requires login to reconfigure.
	 * @param handleReboot boolean indicating if reboot event will be handled by module through reprogramming the Lantronix module.
	 * @param rebootWaitTime Wait time in ms of the process after the Lantronix module has been programmed (requires reboot).
	 * @param autonomousModeResetWaitTime Wait time in ms of the process after the autonomous reading mode is reset.
	 * @param autonomousModeResetRetries Number of times that the software tries to reset the autonomous reading mode to try to recover from the reset issue.
	 */
	public ADRD_LantronixConfig(LantronixUtil.Devices model, String password, 
									   boolean handleReboot, long rebootWaitTime,
									   int autonomousModeResetWaitTime,
									   int autonomousModeResetRetries){

		// model must not be null; the enum value is stored by its name.
		this.model = model.toString();
		// Null or void passwords leave the default empty string, but setPassword below has no such
		// check.
		if(!ObjectHelper.isVoid(password)){
			this.password =  password;
		}
		
		this.handleReboot = handleReboot;
		this.rebootWaitTime = rebootWaitTime;
		
		this.autonomousModeResetWaitTime = autonomousModeResetWaitTime;

		this.autonomousModeResetRetries = autonomousModeResetRetries;

	}
	
	/**
	 * Constructor of the configuration object requiring only minimun parameters. Uses default
	 * autonomous mode reset wait time and retry times.
	 * 
	 * @param model The model of the Lantronix device being used. 
	 * @param password The password to be used in case the Lantronix module requires login to reconfigure.
	 * @param handleReboot boolean indicating if reboot event will be handled by module through reprogramming the Lantronix module.
	 * @param rebootWaitTime Wait time in ms of the process after the Lantronix module has been programmed (requires reboot).
	 */
	public ADRD_LantronixConfig(LantronixUtil.Devices model, String password, boolean handleReboot, long rebootWaitTime){
		// The defaults are a 2000 ms wait after resetting autonomous mode and 3 reset retries.
		this(model, password, handleReboot, rebootWaitTime, 2000, 3);
	}
	
	/**
	 * Constructor of the configuration object using the Lantronix model as a {@link String}, instead
	 * of using the {@link LantronixUtil.Devices} enum.
	 * 
	 * @param lantronixModel The model of the Lantronix device being used. 
	 * @param password The password to be used in case the Lantronix module requires login to reconfigure.
	 * @param handleLantronixReboot boolean indicating if reboot event will be handled by module through reprogramming the Lantronix module.
	 * @param rebootWaitTime Wait time in ms of the process after the Lantronix module has been programmed (requires reboot).
	 */
	public ADRD_LantronixConfig(String lantronixModel, String password, boolean handleLantronixReboot, long rebootWaitTime) {
		// The string is resolved to a LantronixUtil.Devices constant. If nothing matches, a null
		// model reaches the full constructor and fails when the model is converted to a string.
		this((LantronixUtil.Devices) EnumUtil.getEnumForString(LantronixUtil.Devices.class, lantronixModel), password, handleLantronixReboot, rebootWaitTime);
	}

	/**
	 * Getter method for the handle reboot flag.
	 */
	public boolean isHandleReboot(){
		return handleReboot;
	}
	
	/**
	 * Getter method for the Lantronix model.
	 */
	public String getModel(){
		return model;
	}

	/**
	 * Getter method for the Lantronix model login password.
	 */
	public String getPassword() {
		return password;
	}
	
	/**
	 * Setter method for the Lantronix model login password.
	 */
	public void setPassword(String password){
		this.password = password;
	}

	/**
	 * Getter method for the time to wait after Lantronix reprogramming.
	 */
	public long getRebootWaitTime() {
		return rebootWaitTime;
	}

	/**
	 * Getter method for the time to wait after autonomous reading mode reset.
	 */
	public int getAutonomousModeResetWaitTime() {
		// This wait is also used after the reset command is sent in ADRD_Executor, and by
		// resetAutonomousMode before each retry.
		return autonomousModeResetWaitTime;
	}

	/**
	 * Getter method for the number of tries that need to be done due to autonomous reading mode.
	 */
	public int getAutonomousModeResetRetries(){
		// A value of zero or less skips the autonomous-mode reset loop in ADRD_Executor.start.
		return autonomousModeResetRetries;
	}
}
