/*
 * Holds the notification service name as a permission constant string.
 */
package com.taldaro.stockadvice.activity;

public final class Manifest {
  
	public final static class permission {    
	    public final static String NotificationService = "com.taldaro.stockadvice.service.NotificationService";    
	}   

}
