/*
 * Writes stored HTML content, turning each block between <P>[code]</P> and <P>[/code]</P> into a
 * line-numbered code box whose comments and quoted strings are wrapped in styled spans. Each block
 * goes through three regex passes in order: block comments, line comments, then quoted strings.
 * The result is written escaped or raw according to isRaw; nothing is written on rewind or for
 * null or empty content, and any exception is passed to common.error.
 */
package com.ralsarex.webframework.tapestry.components.editor;

import com.ralsarex.webframework.tapestry.components.BaseComponent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * 内容显示组件
 */
public abstract class Viewer extends BaseComponent
{

	/**
	 * 获取显示内容
	 * 
	 * @return 显示内容
	 */
	public abstract String getValue();

	/**
	 * 显示内容是否按原样输出(不转义)
	 * 
	 * @return 是否按原样输出
	 */
	public abstract boolean isRaw();

	/**
	 * 内容显示组件显示
	 */
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
	{
		boolean rewind = cycle.isRewinding();
		if (rewind)
			return;

		try
		{
			String content = getValue();
			boolean raw = isRaw();
			if (content == null || "".equals(content))
				return;

			StringBuffer contentstr = new StringBuffer();

			// 解析代码部分操作
			Pattern pattern = Pattern.compile("(<P>\\[code\\]</P>.*?<P>\\[/code\\]</P>)",
					Pattern.DOTALL);
			// DOTALL lets a block span newlines, and the reluctant match ends each block at the
			// nearest closing marker, so several blocks are replaced separately.
			Matcher matcher = pattern.matcher(content);

			Matcher linematcher = null;
			Pattern linepattern = null;

			while (matcher.find())
			{
				String codegroup = matcher.group();
				// Strips both markers, e.g. "<P>[code]</P>a<BR>b<P>[/code]</P>" leaves "a<BR>b".
				String codecont = codegroup.substring("<P>[code]</P>".length(), codegroup.length()
						- "<P>[/code]</P>".length());

				StringBuffer parsestr = new StringBuffer();
				parsestr.append("<div class=\"c_code x_clear\"><div class=\"x_fix\">");
				parsestr.append("<div class=\"body2 x_clear\">");
				parsestr.append("<div class=\"rowNum\">");
				parsestr.append("<ol>");
				// The do-while adds one number before the first search and one per <BR> or </P>
				// found, and one more follows the loop; "a<BR>b" has one break and so yields rows
				// 1, 2 and 3.
				int rownum = 1;
				linepattern = Pattern.compile("(<BR>|</P>)");
				linematcher = linepattern.matcher(codecont);
				do
				{
					parsestr.append("<li>" + rownum + "</li>");
					rownum++;
				}while (linematcher.find());
				parsestr.append("<li>" + rownum + "</li>");
				parsestr.append("</ol>");
				parsestr.append("</div>");

				// 解析注释部分
				StringBuffer codestr = new StringBuffer();
				// Without DOTALL a block comment is matched only when it lies on one text line;
				// straight quotes inside it become curly ones so the quote pass later does not
				// wrap them again.
				Pattern syntaxpattern = Pattern.compile("(/\\*.*?\\*/)");
				Matcher syntaxmatcher = syntaxpattern.matcher(codecont);
				while (syntaxmatcher.find())
				{
					String syntaxgroup = syntaxmatcher.group();
					syntaxgroup = syntaxgroup.replace('"', '“');
					syntaxgroup = syntaxgroup.replace('\'', '‘');
					// quoteReplacement keeps any $ or backslash in the code literal instead of
					// treating it as a group reference.
					syntaxmatcher.appendReplacement(codestr, Matcher.quoteReplacement("<span class=gMark>" + syntaxgroup
							+ "</span>"));
				}
				syntaxmatcher.appendTail(codestr);

				// 解析注释部分
				syntaxpattern = Pattern.compile("(//.*?<BR>)|(//.*?</P>)");
				syntaxmatcher = syntaxpattern.matcher(codestr);
				// The matcher was built on the previous buffer, so a fresh buffer can collect the
				// output while the old one is still being read.
				codestr = new StringBuffer();
				while (syntaxmatcher.find())
				{
					String syntaxgroup = syntaxmatcher.group();
					syntaxgroup = syntaxgroup.replace('"', '“');
					syntaxgroup = syntaxgroup.replace('\'', '‘');
					syntaxmatcher.appendReplacement(codestr, Matcher.quoteReplacement("<span class=gMark>" + syntaxgroup
							+ "</span>"));
				}
				syntaxmatcher.appendTail(codestr);

				// 解析引号
				syntaxpattern = Pattern.compile("(\".*?\")|('.*?')");
				syntaxmatcher = syntaxpattern.matcher(codestr);
				codestr = new StringBuffer();
				while (syntaxmatcher.find())
				{
					String syntaxgroup = syntaxmatcher.group();
					syntaxmatcher.appendReplacement(codestr, Matcher.quoteReplacement("<span class=value>" + syntaxgroup
							+ "</span>"));
				}
				syntaxmatcher.appendTail(codestr);

				parsestr.append("<div class=\"body3\">");
				parsestr.append("<span class=\"java\">");
				parsestr.append(codestr);
				parsestr.append("</span>");
				parsestr.append("</div>");
				parsestr.append("</div>");
				parsestr.append("</div></div>");

				matcher.appendReplacement(contentstr, Matcher.quoteReplacement(parsestr.toString()));
			}
			// Every replacement appends non-empty markup, so an empty buffer means no code block
			// was found and the content is passed through unchanged.
			if(contentstr.length()!=0)
				matcher.appendTail(contentstr);
			else
				contentstr.append(content);

			if (raw)
				writer.printRaw(contentstr.toString());
			else
				writer.print(contentstr.toString());

		}catch(Exception e)
		{
			common.error(e);
		}
	}
}
