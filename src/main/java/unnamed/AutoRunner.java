/*
 * Runs an automatic re-login loop on its own thread. Each pass resets the game and network
 * connection, sleeps, reports platform 5, sends the stored user name and password, then waits on
 * the bot lock for a countdown. The static retryState holds the sleep in seconds in slot 1: the
 * constructor sets it first, then each pass resets it from MainCanvas.countdownSeconds. The loop
 * ends when BotController.running is false, the exit screen is shown or the attempt cap is passed,
 * and then it clears running.
 */
package unnamed;

public class AutoRunner implements Runnable
{
	public static int[] retryState;

	static
	{
		// Runs before anything else in the class, so the log text fields are filled before any
		// instance can call run().
		initStrings();
		retryState=new int[2];
		new SyncList();
	}

	AutoRunner()
	{
		// Picks the first sleep: 3 seconds when slot 0 holds -1, otherwise 1 second.
		if (retryState[0] == -1)
			retryState[1] = 3;
		else
			retryState[1] = 1;
	}

	private static String exitMessage;
	private static String iterationPrefix;
	private static String iterationSuffix;
	private static String stepOneLabel;
	private static String noCountdownMessage;
	private static String waitPrefix;
	private static String stepThreeLabel;
	private static String stepFourLabel;
	private static String actionArgument;
	private static String stepFiveLabel;
	private static String afterQuitLabel;
	private static String remainingPrefix;
	private static String remainingSuffix;
	private static String errorPrefix;
	private static String resumePrefix;
	private static String resetMessage;
	private static String statusPrefix;
	private static String statusSeparator;
	private static String doneLabel;
	private static String runningLabel;
	private static String finishedMessage;

	private static void initStrings()
	{
		exitMessage=decode(new byte[]{});
		iterationPrefix=decode(new byte[]{});
		byte[] suffix=new byte[6];
		suffix[0]=42;
		suffix[2]=24;
		suffix[3]=-6;
		suffix[4]=120;
		suffix[5]=125;

		iterationSuffix=decode(suffix);
		stepOneLabel=decode(new byte[]{});
		waitPrefix=decode(new byte[]{});
		stepThreeLabel=decode(new byte[]{});
		stepFourLabel=decode(new byte[]{});
		actionArgument=decode(new byte[]{});
		stepFiveLabel=decode(new byte[]{});
		byte[] noCountdown=new byte[26];
		noCountdown[0]=119;
		noCountdown[1]=-19;
		noCountdown[2]=96;
		noCountdown[3]=-59;
		noCountdown[4]=95;
		noCountdown[5]=-72;
		noCountdown[6]=-42;
		noCountdown[7]=86;
		noCountdown[8]=-77;
		noCountdown[9]=-6;
		noCountdown[10]=41;
		noCountdown[12]=33;
		noCountdown[13]=-45;
		noCountdown[14]=-105;
		noCountdown[15]=125;
		noCountdown[16]=-6;
		noCountdown[17]=14;
		noCountdown[18]=-67;
		noCountdown[19]=14;
		noCountdown[20]=74;
		noCountdown[21]=-63;
		noCountdown[22]=-83;
		noCountdown[23]=-58;
		noCountdown[24]=-116;
		noCountdown[25]=-78;

		noCountdownMessage=decode(noCountdown);
		afterQuitLabel=decode(new byte[]{});
		remainingPrefix=decode(new byte[]{});
		remainingSuffix=decode(new byte[]{});
		errorPrefix=decode(new byte[]{});
		byte[] resume=new byte[41];
		resume[0]=119;
		resume[1]=-19;
		resume[2]=96;
		resume[3]=-59;
		resume[4]=95;
		resume[5]=-72;
		resume[6]=-42;
		resume[7]=86;
		resume[8]=-77;
		resume[9]=-6;
		resume[10]=41;
		resume[12]=-33;
		resume[13]=-62;
		resume[14]=-107;
		resume[15]=127;
		resume[16]=-6;
		resume[17]=14;
		resume[18]=-70;
		resume[19]=-8;
		resume[20]=80;
		resume[21]=-117;
		resume[22]=-20;
		resume[23]=17;
		resume[24]=-14;
		resume[25]=-54;
		resume[26]=-93;
		resume[27]=57;
		resume[28]=-99;
		resume[29]=22;
		resume[30]=-91;
		resume[31]=45;
		resume[32]=56;
		resume[33]=100;
		resume[34]=-91;
		resume[35]=-52;
		resume[36]=-115;
		resume[37]=106;
		resume[38]=-81;
		resume[39]=118;
		resume[40]=-86;

		resumePrefix=decode(resume);
		resetMessage=decode(new byte[]{});
		statusPrefix=decode(new byte[]{});
		statusSeparator=decode(new byte[]{});
		doneLabel=decode(new byte[]{});
		runningLabel=decode(new byte[]{});
		finishedMessage=decode(new byte[]{});
	}

	// Decodes an obfuscated string; the last two bytes hold a checksum, and a mismatch yields ""
	private static String decode(byte[] input)
	{
		// The last two input bytes are the checksum, so only len bytes are transformed.
		int len=input.length-2;
		byte[] key=new byte[16];
		// Input too short to hold the checksum returns "" before indexing; the key array above is
		// allocated either way.
		if (input.length < 2) return "";
		byte[] decoded=new byte[len];
		key[0]=-111;
		key[1]=63;
		key[2]=0;
		key[3]=-101;
		key[4]=2;
		key[5]=-32;
		key[6]=-34;
		key[7]=-63;
		key[8]=5;
		key[9]=111;
		key[10]=113;
		key[11]=-71;
		key[12]=16;
		key[13]=-65;
		key[14]=94;
		key[15]=58;
		for(int i=0;i<len;i++)
		{
			// Each byte is XORed with the low byte of i*13 and with the key byte at (i*7+3)&15,
			// then has key[i&15] subtracted and is cut to 8 bits; for i=1 that is key index 10,
			// then key[1].
			decoded[i]=(byte)(((input[i]&0xFF)^(i*13&0xFF)^(key[i*7+3&0x0F]&0xFF))-(key[i&0x0F]&0xFF));
		}
		int sum=0;
		for(int i=0;i<len;i++)
		{
			// Rolling hash kept to 16 bits; the mask applies to the whole sum because & binds
			// looser than +. Decoded bytes 1,2 give 1, then 1*31+2=33.
			sum=sum*31+(decoded[i]&0xFF)&0xFFFF;
		}
		// The two trailing bytes form a big-endian value, so the 1,2 example needs trailing bytes
		// 0 and 33.
		int checksum=((input[len]&0xFF)<<8)|(input[len+1]&0xFF);
		if(sum!=checksum)
		{
			return"";
		}
		try
		{
			return new String(decoded,0,len,"UTF-8");
		}
		catch(Exception e)
		{
			return"";
		}
	}

	@Override
	public void run()
	{
		int iteration=0;
		do
		{
			iteration++;
			// The check runs after the increment, so with maxRetries 0 the eleventh pass exits and
			// at most 10 attempts run.
			if(iteration>(GameBot.maxRetries>0?GameBot.maxRetries:10)) // the bot menu's retry limit (126), else 10
			{
				System.out.println(exitMessage);
				break;
			}
			try
			{
				System.out.println(iterationPrefix+iteration+iterationSuffix);
				// Step 1
				MainCanvas.instance.resetGame();
				System.out.println(stepOneLabel);
				NetworkConnection.getInstance().resetAndNotify();
				// Step 2: Wait retryState[1] seconds
				System.out.println(waitPrefix+retryState[1]+"");
				// retryState[1] is in seconds; the long multiply gives milliseconds.
				BotController.sleepMs(retryState[1]*1000L);
				// Step 3
				System.out.println(stepThreeLabel);
				MainCanvas.reportPlatform(5);
				// Step 4: Send the login strings
				System.out.println(stepFourLabel);
				ServerLink.getInstance().sendLoginStrings(MenuScreen2.userName,MenuScreen2.password,actionArgument);
				// Step 5: Wait up to 15 seconds
				System.out.println(stepFiveLabel);
				BotController.waitOnLock(15000L);
				// A value still at zero or below after the wait means no countdown arrived, so the
				// selected save name is sent and the loop waits 5 more seconds.
				if(MainCanvas.countdownSeconds<=0)
				{
					System.out.println(noCountdownMessage);
					ServerLink.getInstance().sendStringMarked(SaveSlotMenu.selectedName);
					System.out.println(afterQuitLabel);
					BotController.waitOnLock(5000L);
				}
				else
				{
					System.out.println(remainingPrefix+MainCanvas.countdownSeconds+remainingSuffix);
				}
			}
			catch(Exception e)
			{
				// Catching here lets a failed pass fall through to the wait update and loop test
				// instead of ending the thread.
				System.out.println(errorPrefix+e.getMessage());
				e.printStackTrace();
			}
			// If still running, determine next wait interval
			if(BotController.running&&MainCanvas.currentScreen!=World.exitScreen)
			{
				if(MainCanvas.countdownSeconds>0)
				{
					// The countdown becomes the next sleep and is zeroed, so a later pass sees a
					// fresh value rather than this one.
					retryState[1]=MainCanvas.countdownSeconds;
					MainCanvas.countdownSeconds=0;
					System.out.println(resumePrefix+retryState[1]+"");
				}
				else
				{
					// Without a countdown, the next pass sleeps 3 seconds.
					retryState[1]=3;// Reset to 3 seconds
					System.out.println(resetMessage);
				}
			}
			System.out.println(statusPrefix+BotController.running+statusSeparator+(MainCanvas.currentScreen==World.exitScreen?doneLabel:runningLabel));
		}
		while(BotController.running&&MainCanvas.currentScreen!=World.exitScreen);
		System.out.println(finishedMessage);
		// Clearing running after the loop marks the bot stopped even when the attempt cap ended
		// the loop.
		BotController.running=false;
	}
}
