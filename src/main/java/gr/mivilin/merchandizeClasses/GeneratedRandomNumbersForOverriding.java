package gr.mivilin.merchandizeClasses;

import java.security.SecureRandom;

/**
 * This object is responsible to generate a random number and its expected
 * answer, used for overriding.
 * 
 */
public class GeneratedRandomNumbersForOverriding{
	
	/**
	 * One shared instance for all challenges. It uses SecureRandom so the challenge numbers cannot
	 * be predicted.
	 */
	private static final SecureRandom RANDOM_SOURCE = new SecureRandom();
	
	/**
	 * Six digit number
	 */
	private long randomGeneratedNumber = -1;
	private long randomGeneratedNumberAnswer = -1;
	private String slmid;
	

	/**
	 * Constructor
	 * @param slmid
	 */
	public GeneratedRandomNumbersForOverriding(String slmid){
		
		// slmid must be set before the two steps below, and the number before the answer, because
		// the answer reads both.
		this.slmid = slmid;
		generateRandomNumber();
		calculateRandomGeneratedNumberAnswer();
	}
	
	/**
	 * This method is responsible to generate the random number to ask for.
	 */
	private void generateRandomNumber() {
		
		int rand  = 0;
		
		// nextDouble is in [0,1), so rand starts in 0..999999. The loop retries until the value is
		// in 100001..999999, which always gives six digits. The value 100000 itself is rejected.
		do{
			
			//random double
			double random= RANDOM_SOURCE.nextDouble();
			
			//scale to 6 digits
			random*=1000000;
			
			//floor to obtain integral part
			rand = (int) Math.floor(random);
			
			
		}while(rand >= 1000000 || rand <= 100000);
		
		
		randomGeneratedNumber = rand;
	}
	
	/**
	 * The calculation Function for calculate the Question's answer
	 */
	private void calculateRandomGeneratedNumberAnswer(){
		
		// If slmid is null or not numeric, parsing fails and the answer uses 1 instead.
		long slmid = 1;
		
		try {
			
			slmid = Long.parseLong(this.slmid); 
		} catch (Exception ex) {
			
			ex.printStackTrace();
		}
		
		// This is integer division before the floor. Example: slmid 5 and number 130026 give 15 +
		// 10002 = 10017.
		randomGeneratedNumberAnswer = (long) (slmid * 3 + Math.floor(randomGeneratedNumber / 13));
	}

	/**
	 * @return the randomGeneratedNumber
	 */
	public long getRandomGeneratedNumber() {
		return randomGeneratedNumber;
	}
	

	/**
	 * @return the randomGeneratedNumberAnswer
	 */
	public long getRandomGeneratedNumberAnswer() {
		return randomGeneratedNumberAnswer;
	}
}
