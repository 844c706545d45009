package renvanix.http.controller.grid.excel.write;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Footer and subtotal expressions in postfix order, e.g. sum("amt") / 2 becomes [sum("amt"), 2, /].
 */
public class PostfixNotation {

	// a function call with its argument, a number, an operator or parenthesis, or a name
	private static final Pattern TOKEN = Pattern.compile("\\w+\\s*\\([^)]*\\)|\\d+(\\.\\d+)?|[-+*/()]|\\w+");

	/**
	 * Turns an infix expression into postfix tokens; "" gives an empty list.
	 */
	static ArrayList<String> toPostfix(String expression) {
		ArrayList<String> postfix = new ArrayList<String>();
		LinkedList<String> operators = new LinkedList<String>();
		Matcher m = TOKEN.matcher(expression);
		while (m.find()) {
			String token = m.group();
			if (token.equals("(")) {
				operators.push(token);
			} else if (token.equals(")")) {
				while (!operators.isEmpty() && !operators.peek().equals("(")) {
					postfix.add(operators.pop());
				}
				operators.poll();
			} else if ("+-*/".contains(token)) {
				while (!operators.isEmpty() && !operators.peek().equals("(") && rank(operators.peek()) >= rank(token)) {
					postfix.add(operators.pop());
				}
				operators.push(token);
			} else {
				postfix.add(token);
			}
		}
		while (!operators.isEmpty()) {
			postfix.add(operators.pop());
		}
		return postfix;
	}

	private static int rank(String operator) {
		return operator.equals("*") || operator.equals("/") ? 2 : 1;
	}

	/**
	 * Evaluates postfix tokens whose operands are numbers and whose operators are + - * /.
	 */
	public BigDecimal calculatePostfix(ArrayList<String> postfix) {
		LinkedList<BigDecimal> stack = new LinkedList<BigDecimal>();
		for (String token : postfix) {
			if (token.length() == 1 && "+-*/".contains(token)) {
				BigDecimal right = stack.pop();
				BigDecimal left = stack.pop();
				if (token.equals("+")) {
					stack.push(left.add(right));
				} else if (token.equals("-")) {
					stack.push(left.subtract(right));
				} else if (token.equals("*")) {
					stack.push(left.multiply(right));
				} else {
					stack.push(left.divide(right, MathContext.DECIMAL64));
				}
			} else {
				stack.push(new BigDecimal(token));
			}
		}
		return stack.pop();
	}
}
