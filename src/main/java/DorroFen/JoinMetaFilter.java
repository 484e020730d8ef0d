/*
 * A Pig filter that decides whether a pair of metadata bags, one left and one right, satisfies a
 * boolean condition given at construction. The constructor splits the condition into tokens and
 * uses an operator stack to turn the infix AND/OR expression, with parentheses, into a postfix
 * list of predicate and operator objects held in conditionalCode. exec copies that list and sets
 * every predicate leaf from the bags. It then keeps collapsing the first operator with the two
 * entries before it until one Predicate is left. A leaf matches a metadata tuple when the values
 * are equal and the query attribute is a trailing part of the tuple's attribute.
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

public class JoinMetaFilter extends FilterFunc {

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
		@Override
		public String toString(){
			return "{LPar}";
		}
	}
	/**
	 * Holds the truth value of a leaf; exec also uses bare instances to stand for already
	 * collapsed sub-expressions.
	 */
	private class Predicate{
		public boolean evaluation = false;
		public Predicate(boolean val){
			evaluation = val;
		}
	}
	/**
	 * Only the Left and Right subclasses are built by the constructor; a bare instance evaluates
	 * to false in evaluateSinglePredicate.
	 */
	private class SinglePredicate extends Predicate{
		public String attribute = null;
		public String value = null;
		public SinglePredicate(String attr, String val){
			super(false);
			attribute = attr;
			value = val;
		}
		public SinglePredicate(boolean val){
			super(val);
		}
		public String toString(){
			return "{LeftPredicate: "+attribute+", "+value+", "+evaluation+"}";
		}
	}
	private class SingleLeftPredicate extends SinglePredicate{
		public SingleLeftPredicate(String attr, String val){
			super(attr,val);
		}
		public String toString(){
			return "{LeftPredicate: "+attribute+", "+value+", "+evaluation+"}";
		}
	}
	private class SingleRightPredicate extends SinglePredicate{
		public SingleRightPredicate(String attr, String val){
			super(attr,val);
		}
		public String toString(){
			return "{RightPredicate: "+attribute+", "+value+", "+evaluation+"}";
		}
	}
	/**
	 * leftAttribute always holds the left-side attribute, whatever order the operand was written
	 * in.
	 */
	private class DoublePredicate extends Predicate{
		public String leftAttribute = null;
		public String rightAttribute = null;
		public DoublePredicate(String l, String r){
			super(false);
			leftAttribute = l;
			rightAttribute = r;
		}
		public DoublePredicate(boolean val){
			super(val);
		}
		public String toString(){
			return "{DoublePredicate: "+leftAttribute+", "+rightAttribute+", "+evaluation+"}";
		}
	}

	//normal filter data structures
	private ArrayList<Object> conditionalCode = new ArrayList<>();

	//constructor starts here
	public JoinMetaFilter(String condition){
		// The delimiters come back as tokens: "*" is AND, "+" is OR, and brackets are skipped, so
		// "[left=a=x]" parses the same as "left=a=x".
		StringTokenizer st = new StringTokenizer(condition, "[]()*+",true);
		StringBuffer filBuffer = new StringBuffer(condition.length());
		Stack operatorStack = new Stack();
		while(st.hasMoreTokens()){
			String token = st.nextToken();
			if(token.equals("[") || token.equals("]")){
				continue;
			}else if(token.equals("+")){
				// AND binds tighter than OR. A "+" first flushes pending ANDs and stops at an OR
				// or LPar, so "A*B+C" becomes A B AND C OR.
				while(!operatorStack.empty() && (operatorStack.peek() instanceof ANDOperator) ){
					//move the AND in the end of the code
					conditionalCode.add(operatorStack.pop());
				}
				operatorStack.add(new OROperator());
			}else if(token.equals("*")){
				// ANDs are pushed without popping, so a chain is emitted right to left at the next
				// flush; the result is the same because AND is associative.
				operatorStack.push(new ANDOperator());
			}else if(token.equals("(")){
				operatorStack.add(new LPar());
			}else if(token.equals(")")){
				// Emits operators back to the matching LPar, which is then dropped; a ")" with no
				// open parenthesis pops an empty Stack and throws EmptyStackException.
				while(!operatorStack.empty() && !(operatorStack.peek() instanceof LPar)){
					conditionalCode.add(operatorStack.pop());
				}
				operatorStack.pop();
			}else{//token is an actual value
				// Operands split on "=" and "#". Three parts are side, attribute, value; four
				// parts compare one attribute from each side. Any other shape or side name is
				// rejected, failing the construction of this filter.
				StringTokenizer av = new StringTokenizer(token,"=#");
				// "left=genre=rock" gives side "left", attribute "genre" and value "rock".
				if(av.countTokens()==3){ //comparison with a single field from a single side
					String side = av.nextToken();
					String attribute = av.nextToken();
					String value = av.nextToken();
					if(side.equals("left"))
						conditionalCode.add(new SingleLeftPredicate(attribute,value));
					else if(side.equals("right"))
						conditionalCode.add(new SingleRightPredicate(attribute,value));
					else
						throw new IllegalArgumentException("Invalid condition in JoinMetaFilter: " + token);
				}else if(av.countTokens()==4){ //comparison between two fields from different sides
					String side1 = av.nextToken();
					String attribute1 = av.nextToken();
					String side2 = av.nextToken();
					String attribute2 = av.nextToken();
					// "right=b#left=a" is stored as DoublePredicate("a", "b"), so the left
					// attribute comes first.
					if(side1.equals("left") && side2.equals("right"))
						conditionalCode.add(new DoublePredicate(attribute1,attribute2));
					else if(side1.equals("right") && side2.equals("left"))
						conditionalCode.add(new DoublePredicate(attribute2,attribute1));
					else{
						throw new IllegalArgumentException("Invalid condition in JoinMetaFilter: " + token);
					}
				}else{
					throw new IllegalArgumentException("Invalid condition in JoinMetaFilter: " + token);//not a valid token?
				}
			}
		}
		// Leftover operators complete the postfix form, e.g. "(A*B)+C" ends as A B AND C OR.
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

		//START THE EVALUATION-----------------------------------------------------------------

		//unpacking the left and right metadata bags
		DataBag left_values = (DataBag)((Tuple)input.get(0)).get(0);
		// Field 0 is a tuple holding the left bag at 0 and the right bag at 1; each bag tuple
		// carries an attribute in field 1 and a value in field 2.
		DataBag right_values = (DataBag)((Tuple)input.get(0)).get(1);
		//essentially compute the value for all leaves
		for(int i=0; i<conditionalCode.size(); i++){
			// ArrayList.clone is shallow, so these leaves are the same objects held by the field;
			// each call overwrites their evaluation before the collapse loop reads it.
			if(conditionalCode.get(i) instanceof SinglePredicate){
				((SinglePredicate)conditionalCode.get(i)).evaluation = evaluateSinglePredicate(left_values, right_values, (SinglePredicate)conditionalCode.get(i));
			}else if(conditionalCode.get(i) instanceof DoublePredicate){
				((DoublePredicate)conditionalCode.get(i)).evaluation = evaluateDoublePredicate(left_values, right_values, (DoublePredicate)conditionalCode.get(i));
			}
		}
		int i=0;
		// In postfix an operator's two operands sit at i-2 and i-1. Trace for A B AND C OR: at i=2
		// AND gives [P, C, OR], i resets and steps to 1, then at i=2 OR leaves [P].
		while(conditionalCode.size()>1){
			Object op = conditionalCode.get(i);
			if(op instanceof OROperator){
				boolean leftValue = ((Predicate)conditionalCode.get(i-2)).evaluation;
				boolean rightValue = ((Predicate)conditionalCode.get(i-1)).evaluation;
				boolean result = (leftValue || rightValue);
				conditionalCode.remove(i-2);
				conditionalCode.remove(i-2);
				conditionalCode.remove(i-2);
				// The three removals at i-2 drop both operands and the operator as the list shifts
				// left; the result goes back in their place, so the list shrinks by two.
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
			}
			i++;
		}

		// A condition with a single predicate skips the loop and returns that leaf directly.
		return ((Predicate)conditionalCode.get(0)).evaluation;
	}

	/**
	 * Scans only the bag of the predicate's side and returns true at the first tuple with an equal
	 * value and an attribute that ends with the query attribute, e.g. ("project", "x") matches
	 * ("encode.project", "x"). An empty bag gives false.
	 */
	private boolean evaluateSinglePredicate(DataBag left, DataBag right, SinglePredicate pred) throws ExecException{
		Iterator<Tuple> it;
		if(pred instanceof SingleLeftPredicate)
			it = left.iterator();
		else if(pred instanceof SingleRightPredicate)
			it = right.iterator();
		else
			return false;

		String query_att = pred.attribute;
		String query_val = pred.value;

		while(it.hasNext()){
			Tuple attval = it.next();
			String attval_att = (String)attval.get(1);
			String attval_val = (String)attval.get(2);
			if(query_val.equals(attval_val) && MetaFilrterUtils.isFirstPathPartOfSecond(query_att, attval_att)){
				return true;
			}
		}
		return false;
	}

	/**
	 * True when some left tuple and some right tuple have equal values and their attributes end
	 * with the left and right query attributes. The right iterator is recreated for each left
	 * tuple, so every pair is tried, at a cost of left size × right size. An empty bag on either
	 * side gives false.
	 */
	private boolean evaluateDoublePredicate(DataBag left, DataBag right, DoublePredicate pred) throws ExecException{
		Iterator<Tuple> it_left = left.iterator();
		String query_left_att = pred.leftAttribute;
		String query_right_att = pred.rightAttribute;

		while(it_left.hasNext()){
			Iterator<Tuple> it_right = right.iterator();

			Tuple left_attval = it_left.next();
			String left_att = (String)left_attval.get(1);
			String left_val = (String)left_attval.get(2);
			while(it_right.hasNext()){
				Tuple right_attval = it_right.next();
				String right_att = (String)right_attval.get(1);
				String right_val = (String)right_attval.get(2);
				if(right_val.equals(left_val) && MetaFilrterUtils.isFirstPathPartOfSecond(query_left_att, left_att) && MetaFilrterUtils.isFirstPathPartOfSecond(query_right_att, right_att)){
					return true;
				}	
			}
		}
		return false;
	}

}
