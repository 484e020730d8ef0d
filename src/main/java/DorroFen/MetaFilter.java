/*
 * A Pig filter that tests one metadata bag against a boolean expression of attribute/value
 * predicates with AND, OR, grouping and negation. The constructor reads "#"-separated tokens and
 * uses an operator stack to build a postfix list in which each "{...}" group is followed by a NOT
 * entry. exec copies the list, sets every predicate from the bag and collapses operators from the
 * left until one Predicate holds the answer. A predicate matches a tuple when the value is equal
 * and the attribute is a trailing part of the tuple's attribute; "!=" predicates instead require
 * that no tuple match.
 */
package DorroFen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;

import org.apache.pig.FilterFunc;
import org.apache.pig.backend.executionengine.ExecException;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.Tuple;

public class MetaFilter extends FilterFunc {

	//different classes needed to represent the boolean expression
	private class OROperator{

		public String toString(){
			return "{OROperator}";
		}
	}
	private class ANDOperator{
		public String toString(){
			return "{ANDOperator}";
		}
	}
	private class LPar{
		public String toString(){
			return "{LPar}";
		}
	}
	/**
	 * Marks "{"; the matching "}" both closes the group and emits a NOT after it.
	 */
	private class NegationLPar{
		public String toString(){
			return "{NegationLPar}";
		}
	}
	private class NOTOperator{
		public String toString(){
			return "{NOT}";
		}
	}
	/**
	 * A leaf predicate, or a collapsed result built by the boolean-only constructor; isNegative
	 * marks a "!=" test.
	 */
	private class Predicate{
		public String attribute = null;
		public String value = null;
		public boolean evaluation = false;
		public boolean isNegative = false;
		public Predicate(String attr, String val){
			attribute = attr;
			value = val;
		}
		public Predicate(String attr, String val, boolean negative){
			attribute = attr;
			value = val;
			isNegative = negative;
		}
		public Predicate(boolean val){
			evaluation = val;
		}

		public String toString(){
			return "{Predicate: "+attribute+", "+value+", "+evaluation+"}";
		}
	}


	//normal filter data structures
	private ArrayList<Object> conditionalCode = new ArrayList<>();

	//constructor starts here
	@SuppressWarnings("unchecked")
	public MetaFilter(String args){

		Stack operatorStack = new Stack();
		// Only "#" separates tokens and none are returned as delimiters, so each bracket,
		// operator, "=" and "!=" must stand alone between "#" signs.
		StringTokenizer st = new StringTokenizer(args, "#");
		String attribute = null;
		boolean isEquality = false;
		boolean isDisEquality = false;
		String value = null;

		while(st.hasMoreTokens()){
			String arg = st.nextToken();
			if(arg.equals("[") || arg.equals("]")){
				continue;
			}else if(arg.equals("+")){
				// As with "+" in infix, pending ANDs are flushed first so AND binds tighter than
				// OR.
				while(!operatorStack.empty() && (operatorStack.peek() instanceof ANDOperator) ){
					//move the AND in the end of the code
					conditionalCode.add(operatorStack.pop());
				}
				operatorStack.add(new OROperator());
			}else if(arg.equals("*")){
				operatorStack.push(new ANDOperator());
			}else if(arg.equals("(")){
				operatorStack.add(new LPar());
			}else if(arg.equals(")")){
				while(!operatorStack.empty() && !(operatorStack.peek() instanceof LPar)){
					conditionalCode.add(operatorStack.pop());
				}
				operatorStack.pop();
			}else if(arg.equals("{")){
				operatorStack.add(new NegationLPar());
			}else if(arg.equals("}")){
				// "genre#=#rock#*#{#year#=#1990#}" yields P1 P2 NOT AND: at "}" the top of the
				// stack is already NegationLPar, so nothing is emitted before NOT and the AND
				// stays until the end.
				while(!operatorStack.empty() && !(operatorStack.peek() instanceof NegationLPar)){
					conditionalCode.add(operatorStack.pop());
				}
				operatorStack.pop();
				conditionalCode.add(new NOTOperator());
			}else if(arg.equals("=")){
				isEquality = true;
			}else if(arg.equals("!=")){
				// Only "!=" changes the outcome; without it the next predicate is positive.
				isDisEquality = true;
			}else{//token is an actual value
				// Operands come in pairs, the first an attribute and the second a value; the "="
				// or "!=" between them only sets a flag.
				if(attribute == null){
					attribute = arg;
				}else{
					value = arg;
					if(isDisEquality){
						conditionalCode.add(new Predicate(attribute, value, true));
					}else{
						conditionalCode.add(new Predicate(attribute, value));
					}
					// Clearing the state lets the next token start a new attribute.
					attribute = null;
					value = null;
					isEquality = false;
					isDisEquality = false;
				}
			}
		}
		// Leftover operators complete the postfix list.
		while(!operatorStack.empty()){
			conditionalCode.add(operatorStack.pop());
		}

	}


	//exec begins here
	@SuppressWarnings("unchecked")
	@Override
	public Boolean exec(Tuple input) throws ExecException {
		//preliminary operations--------------------------------------------------------------- 
		ArrayList<Object> conditionalCode = (ArrayList<Object>) this.conditionalCode.clone();
		try{
			//START THE EVALUATION-----------------------------------------------------------------
			DataBag values = (DataBag)input.get(0);
			// Leaves are evaluated first so that the collapse loop only reads evaluation flags.
			for(int i=0; i<conditionalCode.size(); i++){
				if(conditionalCode.get(i) instanceof Predicate){
					((Predicate)conditionalCode.get(i)).evaluation = evaluatePredicate(values,((Predicate)conditionalCode.get(i)).attribute,((Predicate)conditionalCode.get(i)).value, ((Predicate)conditionalCode.get(i)).isNegative);
				}
			}
			int i=0;
			// AND and OR take their operands at i-2 and i-1, NOT only at i-1; after each collapse
			// i restarts from the front.
			while(conditionalCode.size()>1){
				Object op = conditionalCode.get(i);
				if(op instanceof OROperator){
					boolean leftValue = ((Predicate)conditionalCode.get(i-2)).evaluation;
					boolean rightValue = ((Predicate)conditionalCode.get(i-1)).evaluation;
					boolean result = (leftValue || rightValue);
					conditionalCode.remove(i-2);
					conditionalCode.remove(i-2);
					conditionalCode.remove(i-2);
					conditionalCode.add(i-2, new Predicate(result));
					i=0;
				}else if(op instanceof ANDOperator){
					boolean leftValue = ((Predicate)conditionalCode.get(i-2)).evaluation;
					boolean rightValue = ((Predicate)conditionalCode.get(i-1)).evaluation;
					boolean result = (leftValue && rightValue);
					conditionalCode.remove(i-2);
					conditionalCode.remove(i-2);
					conditionalCode.remove(i-2);
					conditionalCode.add(i-2, new Predicate(result));
					i=0;
				}else if(op instanceof NOTOperator){
					// For P1 P2 NOT AND, at i=2 the two removals at i-1 drop P2 and NOT and insert
					// !P2, giving [P1, !P2, AND], which then collapses to one entry.
					boolean value = ((Predicate)conditionalCode.get(i-1)).evaluation;
					boolean result = (!value);
					conditionalCode.remove(i-1);
					conditionalCode.remove(i-1);
					conditionalCode.add(i-1, new Predicate(result));
					i=0;
				}
				i++;
			}

			// The single remaining entry is the filter result.
			return ((Predicate)conditionalCode.get(0)).evaluation;
		}catch (ExecException ee){
			throw ee;
		}
	}

	/**
	 * With negation the result is true only when no tuple matches, so an empty bag gives true for
	 * "!=" and false for "=". Any exception prints a message and is reported to Pig.
	 */
	private boolean evaluatePredicate(DataBag bag, String a, String v, boolean negation) throws ExecException{
		try{
		Iterator<Tuple> it = bag.iterator();
		while(it.hasNext()){
			Tuple attval = it.next();
			String attval_att = (String)attval.get(1);
			String attval_val = (String)attval.get(2);
			if(attval_val.equals(v) && MetaFilrterUtils.isFirstPathPartOfSecond(a, attval_att)){
				if(negation)
					return false;
				else
					return true;
			}
		}
		if(negation)
			return true;
		else
			return false;
		}catch (Exception ee){
		       System.out.println("Fatal error in MetaFilter");
		       throw new ExecException("Fatal error in MetaFilter", ee);
		}
	}


}
