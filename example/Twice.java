/*
 * Function that repeats its input, so "ab" yields "abab".
 */
import java.util.function.Function;

/**
 * Function class that the example loads through DynaFunctionManager.
 */
public class Twice implements Function<String, String> {

	@Override
	public String apply(String s) {
		return s + s;
	}
}
