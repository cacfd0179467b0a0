/**
 * Evaluates an infix expression string into a ScriptRate.DataCapsule that holds an int (type 0), a
 * double (type 1) or a string (type 2). formulaAssessment scans the text and sends literals
 * through getNum onto the value stack. It matches each operator token with getSequenceId and
 * orders the tokens on a local operator stack by the PRIORITY table, so that compute applies them
 * to popped values. The four token tables are parallel arrays indexed by operator id, and rpos is
 * the read position that formulaAssessment and getNum share. Reads through V need
 * setScriptContext, and for high indexes a ScriptRunManager; getData is a static literal reader
 * that uses no instance state.
 */
public class Formular
{
	/**
	 * Capacity of the value stack and of the operator stack inside formulaAssessment; pushing a
	 * value past it throws "Full Stack.".
	 */
	public static final int MAX_VAR = 128;

	/**
	 * Variables read by V with an index from 0 to 223.
	 */
	private ScriptRate.DataCapsule vdata[];
	/**
	 * Variables read by V with an index from 224 to 255, stored from position 0.
	 */
	private ScriptRate.DataCapsule lvdata[];
	/**
	 * Value stack; stackIndex counts its live entries and is also the next free slot.
	 */
	private ScriptRate.DataCapsule stacks[];
	private int stackIndex;

	/**
	 * Source of the values V returns for indexes of 256 and above.
	 */
	private ScriptRunManager srm = null;
	   
	/**
	 * Current character index in the expression; getNum leaves it on the literal's last character,
	 * so the scan loop's increment steps past the literal.
	 */
	private int rpos;

	// Token ----------------------
	private static final String OPERATOR[] = {
		"",
		"(", ")",		// for Brackets
		"~",			// for Not
		"*", "/", "%",	// Multiplication
		"+", "-",		// Additive
		"<<", ">>",		// Shift
		"<", ">", "<=", ">=",	// Relative
		"!=", "==",		// Equational
		"&",			// Bitwise AND
		"^",			// Bitwise XOR
		"|",			// Bitwise OR
		"V",			// BLOCK_V
		"!",			// logical NOT
		"M",			// MINUS
		"I:",			// Convert to Integer
		"D:",			// Convert to Double
		"S:",			// Convert to String
		"RD",			// Random function
	};
	/**
	 * Binding strength per operator id; the prefix operators share 50 so they bind tighter than
	 * any binary one, and "(" and ")" get 1 and 2 so formulaAssessment can recognise them.
	 */
	private static final int PRIORITY[] = {
		0,
		1, 2,
		50,
		40, 40, 40,
		30, 30,
		25, 25,
		20, 20, 20, 20,
		15, 15,
		10,
		7,
		4,
		50, 50, 50, 50, 50, 50, 50
	};
	/**
	 * Token length in characters, used both for matching and for advancing rpos; entry 0 has
	 * length 0 and so never matches.
	 */
	private static final int CHAR_SPACE[] = {
		0,
		1, 1,
		1,
		1, 1, 1,
		1, 1,
		2, 2,
		1, 1, 2, 2,
		2, 2,
		1,
		1,
		1,
		1,
		1,
		1,
		2, 2, 2, 2
	};
	/**
	 * Number of values each operator pops: 0 for the brackets, 1 for prefix operators, 2 for
	 * binary ones.
	 */
	private static final int USE_OPERAND[] = { 0, 0, 0, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1 };

	// Token ----------------------
	public static int getData(ScriptRate.DataCapsule dtc, String idata, int base)
	{
		double sv = 1;
		int rpos = base;
		int i, r = 1;
		char tmp[] = idata.toCharArray();
		// A leading '-' or 'M' only sets the sign applied at the end; "-2.5" at base 0 gives i -2,
		// d -2.5, type 1 and returns 4.
		if(tmp[rpos]=='-' || tmp[rpos]=='M'){
			r = -1;
			rpos++;
		}
		if(Character.isDigit(tmp[rpos])){	// numeric case
			for(;rpos<tmp.length;rpos++){
				if(tmp[rpos]<'0'||tmp[rpos]>'9'){
					break;
				}
				// Digits accumulate into the existing i and d, so dtc must arrive with zero
				// fields; a whole number leaves type as it was.
				dtc.i *= 10;
				dtc.d *= 10;
				dtc.i += tmp[rpos]-'0';
				dtc.d += tmp[rpos]-'0';
			}
			if(rpos<tmp.length){
				if(tmp[rpos]=='.'){
					rpos++;
					dtc.type = 1;
					double io = 0.1;
					for(;rpos<tmp.length;rpos++){
						if(tmp[rpos]<'0'||tmp[rpos]>'9'){
							break;
						}
						dtc.d += (tmp[rpos]-'0')*io;
						io *= 0.1;
					}
				}else if((tmp[rpos]=='X' || tmp[rpos]=='x') && dtc.i==0){
					rpos++;
					for(i=0;rpos<tmp.length;rpos++){
						i = tmp[rpos];
						if(i>='0' && i<='9'){
							i -= '0';
						}else if(i>='A' && i<='F'){
							i -= 'A'-10;
						}else if(i>='a' && i<='f'){
							i -= 'a'-10;
						}else{
							break;
						}
						dtc.i <<= 4;
						dtc.i += i;
					}
				}
			}
		}else if(tmp[rpos]=='\"'){
			rpos++;
			int base2 = rpos;
			for(;rpos<tmp.length;rpos++){
				if(tmp[rpos]== '\"'){
					break;
				}
			}
			// An unclosed string returns the text length and leaves s and type unset.
			if(rpos>=tmp.length){
				return rpos;
			}
			dtc.s = new String(tmp, base2, rpos-base2);
			dtc.type = 2;
			rpos++;
		}else{
			// Any other start sets i to -1 before the sign is applied, and the returned index has
			// moved past the sign only.
			dtc.i = -1;
		}
		dtc.i *= r;
		dtc.d *= r;
		return rpos;
	}

	// Token ----------------------
	public ScriptRate.DataCapsule getNum(char tmp[]) throws ScriptException
	{
		ScriptRate.DataCapsule dtc = new ScriptRate.DataCapsule();
		double sv = 1;
		int rpos = this.rpos;
		// Reads an unsigned literal at rpos: digits as int (type 0), with '.' as double (type 1)
		// keeping the integer part in i ("2.5" gives i 2, d 2.5), 0x hex, or a quoted string (type
		// 2). Returns null for any other start; an unclosed string is a syntax error.
		if(Character.isDigit(tmp[rpos])){	// numeric case
			for(;rpos<tmp.length;rpos++){
				if(tmp[rpos]<'0'||tmp[rpos]>'9'){
					break;
				}
				dtc.i *= 10;
				dtc.d *= 10;
				dtc.i += tmp[rpos]-'0';
				dtc.d += tmp[rpos]-'0';
			}
			if(rpos<tmp.length){
				if(tmp[rpos]=='.'){
					rpos++;
					dtc.type = 1;
					double io = 0.1;
					for(;rpos<tmp.length;rpos++){
						if(tmp[rpos]<'0'||tmp[rpos]>'9'){
							break;
						}
						dtc.d += (tmp[rpos]-'0')*io;
						io *= 0.1;
					}
				}else if((tmp[rpos]=='x' || tmp[rpos]=='X') && dtc.i==0){
					int i = 0;
					// Each digit is checked before the value shifts; on a non-hex character rpos
					// steps back onto the last digit. "0x1F" gives 31.
					for(;rpos+1<tmp.length &&i>=0;){
						rpos++;
						i = tmp[rpos];
						if(i>='0' && i<='9'){
							i -= '0';
						}else if(i>='A' && i<='F'){
							i -= 'A'-10;
						}else if(i>='a' && i<='f'){
							i -= 'a'-10;
						}else{
							rpos--;
							break;
						}
						dtc.i <<= 4;
						dtc.i += i;
					}
					// The loop ends on the last hex digit; this step moves past it, matching the
					// other branches before rpos-1 is stored.
					rpos++;
				}
			}
		}else if(tmp[rpos]=='\"'){
			rpos++;
			int base = rpos;
			for(;rpos<tmp.length;rpos++){
				if(tmp[rpos] == '\"'){
					break;
				}
			}
			if(rpos>=tmp.length){
				throw new ScriptException("Unclosed String.", 6);
			}
			dtc.s = new String(tmp, base, rpos-base);
			dtc.type = 2;
			rpos++;
		}else{
			dtc = null;
		}
		this.rpos = rpos-1;
		return dtc;
	}
	
	//constructor
	public Formular(ScriptRunManager srm)
	{
		// vdata and lvdata stay null until setScriptContext runs, so a V read before then raises
		// NullPointerException, which formulaAssessment reports as a ScriptException.
		this.srm = srm;
		vdata = null;
		lvdata = null;
		stacks = new ScriptRate.DataCapsule[MAX_VAR];
		reset();
	}

	public void reset()
	{
		// Unlike clearStackMemory, also drops the capsule references and rewinds rpos.
		for(int i=0;i<stacks.length;i++)
		{
			stacks[i] = null;
		}
		stackIndex = 0;
		rpos = 0;
	}

	public void clearStackMemory()
	{
		// Only rewinds the index; old capsules stay referenced until they are overwritten.
		stackIndex = 0;
	}
	private void pushData(ScriptRate.DataCapsule tmp) throws ScriptException 
	{
		if(stackIndex>=MAX_VAR)
		{
			throw new ScriptException("Full Stack." ,2);
		}
		stacks[stackIndex] = tmp;
		stackIndex++;
	}
	private ScriptRate.DataCapsule popData() throws ScriptException 
	{
		ScriptRate.DataCapsule dtc = null;
		if(stackIndex<=0)
		{
			throw new ScriptException("Null Stack." ,3);
		}
		stackIndex--;
		// Hands back the capsule itself, so compute can change it in place and push it back.
		dtc = stacks[stackIndex];
		return dtc;
	}
	// longest operator match first (2 chars, then 1 char)
	private static int getSequenceId(char data[], int pos) throws ScriptException 
	{
		int i = 0;
		int tmp = 0;
		// k is the remaining length capped at 2, so two-character tokens are tried first: "<="
		// matches id 13 before "<" could match id 11, and near the end only single characters are
		// tried.
		int k = data.length-pos<2 ? data.length-pos : 2;
		for(;k>0;k--){
			for(i=1;i<OPERATOR.length;i++)
			{
				if(CHAR_SPACE[i]!=k){
					continue;
				}
				for(tmp=0;tmp<CHAR_SPACE[i];tmp++)
				{
					if(data[pos+tmp]!=OPERATOR[i].charAt(tmp)){
						break;
					}
				}
				if(tmp>=CHAR_SPACE[i]){
					break;
				}
			}
			if(i<OPERATOR.length && tmp>=CHAR_SPACE[i]){
				break;
			}
		}
		// i reaches OPERATOR.length only when no length matched, for example a letter such as 'x'.
		if(i>=OPERATOR.length){
			throw new ScriptException("ILLEGAL_OPERATOR: "+data[pos]+"("+(int)data[pos]+")", 1);
		}
		return i;
	}


	// 一つの演算処理
	private void compute(int op) throws ScriptException{
		ScriptRate.DataCapsule dtc = null;
		ScriptRate.DataCapsule tnd = null;
		if(op < 0 || op >= OPERATOR.length ){
			throw new ScriptException("Illigal Sequence: "+op, 0);
		}
		// dtc is the top value and so the right operand; tnd below it is the left one, and the
		// result is written into tnd, or into dtc for prefix operators.
		if(USE_OPERAND[op] > 0){
			dtc = popData();
			if(USE_OPERAND[op] > 1){
				tnd = popData();
			}

		}
		switch(op)
		{

		case 0:	//	"(", ")",
		case 1:
		case 2:
			break;
		case 3:	//		"~",			// for Not
			if(dtc.type != 0){
				throw new ScriptException("'~' is Support only Integer.", 7);
			}
			dtc.i = ~dtc.i;
			pushData(dtc);
			break;
		case 4:	//		"*",			// for Multiplication
			if(tnd.type == 2 || dtc.type == 2){
				throw new ScriptException("'*' is Not Support on String.", 7);
			}
			if(tnd.type == 1 || dtc.type == 1){
				tnd.d = (tnd.type==1 ? tnd.d : (double)tnd.i) * (dtc.type==1 ? dtc.d : (double)dtc.i);
				tnd.type = 1;
			}else{
				tnd.i *= dtc.i;
			}
			pushData(tnd);
			break;
		case 5:	//		"/", 
			if(tnd.type == 2 || dtc.type == 2){
				throw new ScriptException("'/' is Not Support on String.", 7);
			}
			// Mixed int and double promote to double: "7/2" gives int 3, but "7/2.0" gives 3.5.
			if(tnd.type == 1 || dtc.type == 1){
				tnd.d = (tnd.type==1 ? tnd.d : (double)tnd.i) / (dtc.type==1 ? dtc.d : (double)dtc.i);
				tnd.type = 1;
			}else{
				tnd.i /= dtc.i;
			}
			pushData(tnd);
			break;
		case 6:	//		"%",			// Multiplication
			if(tnd.type == 2 || dtc.type == 2){
				throw new ScriptException("'%' is Not Support on String.", 7);
			}
			if(tnd.type == 1 || dtc.type == 1){
				tnd.d = (tnd.type==1 ? tnd.d : (double)tnd.i) % (dtc.type==1 ? dtc.d : (double)dtc.i);
				tnd.type = 1;
			}else{
				tnd.i %= dtc.i;
			}
			pushData(tnd);
			break;
		case 7:	//		"+", 
			// A string on either side turns "+" into concatenation: 1+"a" gives "1a" and 1.5+"a"
			// gives "1.5a".
			if(tnd.type == 2 || dtc.type == 2){
				tnd.s = (tnd.type==0 ? Integer.toString(tnd.i) : tnd.type==1 ? Double.toString(tnd.d) : tnd.s)
					+(dtc.type==0 ? Integer.toString(dtc.i) : dtc.type==1 ? Double.toString(dtc.d) : dtc.s);
				tnd.type = 2;
			}else if(tnd.type == 1 || dtc.type == 1){
				tnd.d = (tnd.type==1 ? tnd.d : (double)tnd.i) + (dtc.type==1 ? dtc.d : (double)dtc.i);
				tnd.type = 1;
			}else{
				tnd.i += dtc.i;
			}
			pushData(tnd);
			break;
		case 8:	//		"-",			// subtraction
			if(tnd.type == 2 || dtc.type == 2){
				throw new ScriptException("'*' is Not Support on String.", 7);
			}
			if(tnd.type == 1 || dtc.type == 1){
				tnd.d = (tnd.type==1 ? tnd.d : (double)tnd.i) - (dtc.type==1 ? dtc.d : (double)dtc.i);
				tnd.type = 1;
			}else{
				tnd.i -= dtc.i;
			}
			pushData(tnd);
			break;
		case 9:	//			"<<", 			// for shift
			if(tnd.type != 0 || dtc.type != 0){
				throw new ScriptException("'<<' is Support only Integer.", 7);
			}
			tnd.i <<= dtc.i;
			pushData(tnd);
			break;
		case 10:	//			">>",
			if(tnd.type != 0 || dtc.type != 0){
				throw new ScriptException("'>>' is Support only Integer.", 7);
			}
			tnd.i >>= dtc.i;
			pushData(tnd);
			break;
		case 11:	//			"<",
			if(tnd.type == 2 || dtc.type == 2){
				throw new ScriptException("'<' is Not Support on String.", 7);
			}
			// Comparisons compare both sides as doubles and yield int 1 or 0; "2<2.5" gives 1.
			tnd.i = (tnd.type==1 ? tnd.d : (double)tnd.i) < (dtc.type==1 ? dtc.d : (double)dtc.i)? 1 : 0;
			tnd.type = 0;
			pushData(tnd);
			break;
		case 12:	//			">",
			if(tnd.type == 2 || dtc.type == 2){
				throw new ScriptException("'>' is Not Support on String.", 7);
			}
			tnd.i = (tnd.type==1 ? tnd.d : (double)tnd.i) > (dtc.type==1 ? dtc.d : (double)dtc.i)? 1 : 0;
			tnd.type = 0;
			pushData(tnd);
			break;
		case 13:	//			"<=",
			if(tnd.type == 2 || dtc.type == 2){
				throw new ScriptException("'<=' is Not Support on String.", 7);
			}
			tnd.i = (tnd.type==1 ? tnd.d : (double)tnd.i) <= (dtc.type==1 ? dtc.d : (double)dtc.i)? 1 : 0;
			tnd.type = 0;
			pushData(tnd);
			break;
		case 14:	//			">=",
			if(tnd.type == 2 || dtc.type == 2){
				throw new ScriptException("'>=' is Not Support on String.", 7);
			}
			tnd.i = (tnd.type==1 ? tnd.d : (double)tnd.i) >= (dtc.type==1 ? dtc.d : (double)dtc.i)? 1 : 0;
			tnd.type = 0;
			pushData(tnd);
			break;
		case 15:	//			"!=",
			if(tnd.type == 2 || dtc.type == 2){
				throw new ScriptException("'!=' is Not Support on String.", 7);
			}
			tnd.i = (tnd.type==1 ? tnd.d : (double)tnd.i) != (dtc.type==1 ? dtc.d : (double)dtc.i)? 1 : 0;
			tnd.type = 0;
			pushData(tnd);
			break;
		case 16:	//			"==",
			if(tnd.type == 2 || dtc.type == 2){
				throw new ScriptException("'==' is Not Support on String.", 7);
			}
			tnd.i = (tnd.type==1 ? tnd.d : (double)tnd.i) == (dtc.type==1 ? dtc.d : (double)dtc.i)? 1 : 0;
			tnd.type = 0;
			pushData(tnd);
			break;
		case 17:	//			"&",
			if(tnd.type != 0 || dtc.type != 0){
				throw new ScriptException("'&' is Support only Integer.", 7);
			}
			tnd.i &= dtc.i;
			pushData(tnd);
			break;
		case 18:	//			"^",
			if(tnd.type != 0 || dtc.type != 0){
				throw new ScriptException("'^' is Support only Integer.", 7);
			}
			tnd.i ^= dtc.i;
			pushData(tnd);
			break;
		case 19:	//			"|",
			if(tnd.type != 0 || dtc.type != 0){
				throw new ScriptException("'|' is Support only Integer.", 7);
			}
			tnd.i |= dtc.i;
			pushData(tnd);
			break;
		case 20:	//			"V", 			// block V
			if(dtc.type != 0){
				throw new ScriptException("'V' is Support only Integer." ,7);
			}
			if(dtc.i<0) throw new ScriptException("Outside Variable Index: "+dtc.i ,8);
			// V230 reads lvdata[6] and V260 reads srm.getSFR(4); a new capsule is built from the
			// element instead of pushing the element itself, because operators overwrite the
			// capsule they pop.
			if(dtc.i<224){
				pushData(new ScriptRate.DataCapsule(vdata[dtc.i]));
			}else if(dtc.i<256){
				pushData(new ScriptRate.DataCapsule(lvdata[dtc.i-224]));
			}else{
				pushData(new ScriptRate.DataCapsule(srm.getSFR((dtc.i-224-32))));
			}
			break;
		case 21:	//			"!",			// logical NOT
			// Works on all three types: 0, 0.0 and the empty string give 1, and anything else
			// gives 0.
			dtc.i = (dtc.type==0 ? dtc.i==0 : dtc.type==1 ? dtc.d==0 : dtc.s.equals("")) ? 1 : 0;
			dtc.type = 0;
			pushData(dtc);
			break;
		case 22://			"M",
			if(dtc.type == 2){
				throw new ScriptException("'M' is Not Support on String.", 7);
			}
			if(dtc.type == 1){
				dtc.d = -dtc.d;
			}else{
				dtc.i = -dtc.i;
			}
			pushData(dtc);
			break;
		case 23://			"I:",			// Convert to Integer
			if(dtc.type == 2){
				throw new ScriptException("'I:' is Not Support on String.", 7);
			}
			if(dtc.type == 1){
				// The cast truncates toward zero: 2.7 gives 2 and -2.7 gives -2.
				dtc.i = (int)dtc.d;
			}
			dtc.type = 0;
			pushData(dtc);
			break;
		case 24://			"D:",			// Convert to Double
			if(dtc.type == 2){
				throw new ScriptException("'D:' is Not Support on String.", 7);
			}
			if(dtc.type == 0){
				dtc.d = dtc.i;
			}
			dtc.type = 1;
			pushData(dtc);
			break;
		case 25://			"S:",			// Convert to String
			if(dtc.type != 2){
				dtc.s = dtc.type==0 ? Integer.toString(dtc.i) : Double.toString(dtc.d);
			}
			dtc.type = 2;
			pushData(dtc);
			break;
		case 26://			"RD",			// Random function
			if(dtc.type == 2){
				throw new ScriptException("'RD' is Not Support on String.", 7);
			}
			if(dtc.type == 0){
				// Math.random lies in [0,1), so "RD10" yields an int from 0 to 9.
				dtc.i = (int)(Math.random()*(double)dtc.i);
			}else{
				dtc.d = (Math.random()*dtc.d);
			}
			pushData(dtc);
			break;
		}
	}

	public ScriptRate.DataCapsule formulaAssessment(String data) throws ScriptException 
	{
		char tmp[] = data.toCharArray();
		// Pending operator ids, with the most recent at index 0 and opos entries live.
		int stack[] = new int[MAX_VAR];
		int i, j;
		int sequenceId;
		int opos = 0;
		ScriptRate.DataCapsule result = null;

		// Starts from an empty value stack, so values left by an earlier failed call are ignored.
		clearStackMemory();
		try{
			rpos = 0;
			for(;rpos<tmp.length;rpos++){
				if(tmp[rpos] == ' ' || tmp[rpos] == '\t')
				{
					continue;
				}
				// Digits and quotes start literals, and every other non-blank character must begin
				// an operator; "-" here is therefore always binary, and negation is written "M".
				if(!Character.isDigit(tmp[rpos]) && tmp[rpos] != '\"'){
					sequenceId = getSequenceId(tmp, rpos);
					// compute pending operators of higher (or equal) priority
					for(i=0, j=opos;i<j;i++){
						// Stronger pending operators run first. On equal priority only a binary
						// newcomer runs them, giving left association ("8-3-2" is 3), while prefix
						// operators nest right to left. A new "(" runs nothing.
						if(PRIORITY[stack[i]] > PRIORITY[sequenceId] || (USE_OPERAND[sequenceId] != 1 && PRIORITY[stack[i]] == PRIORITY[sequenceId]) ){
							if(PRIORITY[sequenceId] != 1){
								compute(stack[i]);
								opos--;
								continue;
							}
						}
						break;
					}
					// stack POP Operation
					if(PRIORITY[sequenceId]==2 && PRIORITY[stack[i]]==1){
						opos--;
						i++;
					}else{		// push Operator
						// Inserts the new id ahead of the operators left at i; the loop below then
						// shifts the live block back to index 0.
						for(j=opos-1;j>=0;j--){
							stack[i+j+1] = stack[i+j];
						}
						stack[i] = sequenceId;
						opos++;
					}
					for(j=0;j<opos;j++){
						stack[j] = stack[j+i];
					}
					// Skips the rest of a two-character token; the loop increment moves past its
					// last character.
					rpos += CHAR_SPACE[sequenceId]-1;
				}else{
					// Reached only on a digit or a quote, so getNum never returns null here.
					pushData(getNum(tmp));
				}
			}
			if(opos>0){
				// Remaining operators run from the most recent outward: "1+2*3" ends with [*,+]
				// and gives 6, then 7.
				for(i=0;i<opos;i++){
					compute(stack[i]);
				}
			}
			// The top value is the result; an empty expression pushes nothing and raises "Null
			// Stack.".
			result = popData();
		}catch(ScriptException cpe){
			throw cpe;
		}catch(Exception e){
			e.printStackTrace();
			// A failure while computing, such as a division by zero, reaches the caller.
			throw new ScriptException(e.toString(), ScriptException.VALUE_EXCEPTION);
		}
		return result;
	}

	public void setScriptRunManager(ScriptRunManager srm)
	{
		this.srm = srm;
	}
	public void setScriptContext(ScriptRate.DataCapsule[] vdata, ScriptRate.DataCapsule[] lvdata)
	{
		// The arrays themselves are kept, so V reads see any later changes made to them.
		this.vdata = vdata;
		this.lvdata = lvdata;
	}
}

// end of Formular
