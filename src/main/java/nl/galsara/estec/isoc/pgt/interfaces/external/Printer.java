package nl.galsara.estec.isoc.pgt.interfaces.external;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Stroke;
import java.awt.font.LineMetrics;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.PGTFrameMediator;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.ComponentFactory;

public final class Printer implements Printable {
	/**
	 * Percentage of total imageable width to use as a horizontal border.
	 */
	private final static int VERT_MARGIN_PERCENT = 8;

	/**
	 * Percentage of total imageable height to use as a vertical border.
	 */
	private final static int HORIZ_MARGIN_PERCENT = 6;

	private final static char NEWLINE = '\n';

	/**
	 * The vertical distance from the top border for the text positioning. This
	 * value is usually modified by calls to lineFeed and newPage.
	 */
	private int topOffset;

	/**
	 * The horizontal border width.
	 */
	private int marginWidth;

	/**
	 * The vertical border height.
	 */
	private int marginHeight;

	/**
	 * Fixed size horizontal indent for all text (except for labelled text)
	 */
	private final static int FIXED_INDENT = 5;

	/**
	 * Size to print default text (not headings or captions).
	 */
	private final static float DEFAULT_FONT_SIZE = 10.0F;



	/**
	 * Length calculation object used to work out page length prior to printing
	 */
	public PageLengthCalculator pageLengthCalculator;

	/**
	 * The <CODE>Vector</CODE> containing <CODE>String</CODE> objects which
	 * occurred prior to newlines.
	 */
	protected Vector strings;

	/**
	 * The single instance of this class. Use of a singleton means that only one
	 * print job can be submitted at a time.
	 */
	private static Printer printer;

	/**
	 * The Graphics object, cast to a Graphics2D.
	 */
	private Graphics2D page;

	/**
	 * The imageable size of the page in printable units (points?).
	 */
	private Dimension printSize, pageSize;

	/**
	 * Initialisation for all [Paper] formats. The image area **MUST** be
	 * initialised, else it will be zero!
	 */
	private static Paper paperA4, paperLetter;

	/**
	 * The currently selected size of paper.
	 */
	protected static Paper paper;

	/**
	 * The main printed font. The bold font is simply derived from this one.
	 */
	protected static Font plainFont;

	/**
	 * The bold version of the main font for printing.
	 */
	private static Font boldFont;

	/**
	 * A <CODE>Vector</CODE> which contains the list of objects which are to
	 * printed as pages.
	 */
	private static Vector pageList;

	/**
	 * The font family to use for the printed output. This has to be initialised
	 * first.
	 */
	private static String fontFamily;


	/**
	 * The proposer id to be included as a header
	 */
	private String proposerID;

	/**
	 * The proposal title to be included as a header
	 */
	private String proposalTitle;

	/**
	 * The proposal ID if available
	 */
	private String proposalID;

	public static boolean unitTestMode;

	// initialise the paper formats and the default font family
	static {

		unitTestMode = false;

		Paper p = new Paper();
		double a4Width = 594;
		double a4Height = 846;
		p.setSize(a4Width, a4Height);
		// The imageable area covers the whole sheet from the origin, so init computes margins from
		// the full 594 x 846 size.
		p.setImageableArea(0.0, 0.0, a4Width, a4Height);
		paperA4 = p;

		p = new Paper();
		// A default Paper is US letter with one-inch margins; widening its imageable area to the
		// full sheet keeps letter consistent with A4.
		p.setImageableArea(0.0, 0.0, p.getWidth(), p.getHeight());
		paperLetter = p;

		pageList = new Vector();

		fontFamily = "Serif"; // use serif for nice formal printing

	}

	// don't want anyone else construct this
	private Printer() {
		this.proposalID = null;
		this.strings = new Vector();
		// Empty rather than null, so the ID checks in newPage work; proposalID remains null until
		// set.
		this.proposerID = new String();
		this.proposalTitle = new String();

		// Paper and fonts are static and survive instances; they are filled in only if not already
		// chosen.
		if (paper == null)
			paper = paperA4;
		if (plainFont == null) {
			// create the fonts we need
			plainFont = new Font(fontFamily, Font.PLAIN, (int) DEFAULT_FONT_SIZE);
			boldFont = plainFont.deriveFont(Font.BOLD);
		}

		// Must follow the font setup above, because the calculator's constructor reads plainFont.
		pageLengthCalculator = new PageLengthCalculator();
	}

	// initialise printing
	private void init() {
		Book book = new Book();
		PageFormat pf = new PageFormat();
		pf.setPaper(paper);

		// Worked example for A4: pageSize 594 x 846, margins 594*8/100 = 47 and 846*6/100 = 50
		// (integer division), so printSize is 500 x 746. For letter it gives 48 and 47, so
		// printSize is 516 x 698.
		pageSize = new Dimension((int) pf.getImageableWidth(), (int) pf.getImageableHeight());

		// border widths based on percentages of page (defined above)
		marginWidth = (pageSize.width * VERT_MARGIN_PERCENT) / 100;
		marginHeight = (pageSize.height * HORIZ_MARGIN_PERCENT) / 100;

		printSize = new Dimension(pageSize.width - 2 * marginWidth, pageSize.height - 2 * marginHeight);


		// add the pages to the book to be printed (all of the instance)
		for (int i = 0; i < pageList.size(); i++)
			book.append(printer, pf);

		// print the book
		bookHandler.print(book);
	}

	/**
	 * Prints a Book. This is used as the default book handler.
	 */
	protected static void defaultPrintBook(Book book) {
		PrinterJob job;

		job = PrinterJob.getPrinterJob();
		job.setPageable(book);
		// A cancelled dialog prints nothing. PrinterException goes to stderr and is shown to the
		// user.
		if (job.printDialog())
			try {
				job.print();
			} catch (PrinterException e) {
				e.printStackTrace();
				ComponentFactory.showErrorMessageDialog(null, "Nothing was printed: " + e.getMessage(), "Print");
			}

	}

	/**
	 * Replacing this handler redirects every Book built by init.
	 */
	public static BookHandler bookHandler = new BookHandler() {

		@Override
		public void print(Book printReady) {
			Printer.defaultPrintBook(printReady);
		}
	};


	/** Prints one line and throws a <CODE>PageFullException</CODE> if needed. */
	private void printLine(String t, int indent) throws PageFullException {
		// The feed comes first to set the baseline. If it throws, the line is not drawn.
		lineFeed();
		if (t.length() > 0)
			page.drawString(t, indent + FIXED_INDENT, topOffset);
	}

	/**
	 * Recursively break up multi-line paragraphs into separate strings at the
	 * &quot;\n&quot; boundaries.
	 */
	protected void processNewlines(String str) {

		// "a\n\nb" yields "a", "", "b". A trailing newline adds no empty entry. Results are
		// appended, so callers clear strings first.
		int i = str.indexOf(NEWLINE);
		if (i != -1) {
			strings.add(str.substring(0, i));
			if (i < (str.length() - 1))
				processNewlines(str.substring(i + 1));
		} else
			strings.add(str);
	}

	/** Outputs a paragraph to the page. */
	private void printParagraph(String paragraph, int indent) throws PageFullException {
		String line = new String();
		// Returning delimiters as tokens keeps spaces and tabs in the printed line.
		StringTokenizer words = new StringTokenizer(paragraph, " \t", true);

		while (words.hasMoreTokens()) {
			String nextWord = words.nextToken();

			// calculate a sensible number of spaces from the TAB character
			// and reset the word variable
			if (nextWord.equals("\t")) {
				StringBuffer spaces = new StringBuffer("        "); // 8 spaces
				// Pads to the next 8-character stop, counted in characters of the current line.
				// Length 3 gives 5 spaces; length 8 gives a full 8.
				int len = spaces.length() - (line.length() % spaces.length());
				spaces.setLength(len);
				nextWord = spaces.toString();
			}

			// A token that would reach the width starts a new line, possibly with a leading space.
			// When line is still empty, a blank line is fed first and an over-wide token is still
			// printed and clipped.
			if (page.getFontMetrics().stringWidth(line + nextWord) >= printSize.width - indent) {
				printLine(line, indent);
				line = nextWord;
			} else
				line += nextWord;
		}
		// An empty paragraph still feeds one line, so consecutive newlines give blank lines.
		printLine(line, indent);
	}


	/** Draws a line under the text specified fitting it to the text width. */
	private void underline(String text, int xpos) {
		FontMetrics fm = page.getFontMetrics();
		LineMetrics lm = fm.getLineMetrics(text, page);
		BasicStroke stroke = new BasicStroke(lm.getUnderlineThickness());
		// The underline sits at baseline plus descent minus the underline offset, using the font's
		// own thickness.
		float ypos = (topOffset + lm.getDescent()) - lm.getUnderlineOffset();
		int width = fm.stringWidth(text);
		Line2D line = new Line2D.Float(xpos, ypos, xpos + width, ypos);
		Stroke oldStroke = page.getStroke();
		page.setStroke(stroke);
		page.draw(line);
		// The previous stroke is restored so later drawing is unaffected.
		page.setStroke(oldStroke);
	}

	/** Prints one page at least: indicated by the page index. */
	@Override
	public int print(Graphics g, PageFormat pf, int pi) {
		// Book page index pi selects pageList entry pi. Vector.get throws
		// ArrayIndexOutOfBoundsException past the end, and that is reported as NO_SUCH_PAGE so
		// printing stops there.
		page = (Graphics2D) g;
		page.setColor(Color.black);
		page.translate(pf.getImageableX(), pf.getImageableY());

		try {
			ISOCPrintable p = (ISOCPrintable) pageList.get(pi);
			p.print(printer);
		} catch (ArrayIndexOutOfBoundsException e) {
			return Printable.NO_SUCH_PAGE;
		}
		return Printable.PAGE_EXISTS;
	}

	/**
	 * Adds a page to the queue of pages to print.
	 */
	public static void addPage(ISOCPrintable obj) {
		if (printer == null)
			printer = new Printer();

		pageList.add(obj);
		obj.checkPageLength(printer);
	}

	/**
	 * Resets all pages in the print pages list, clearing the printer to receive
	 * to new pages to print.
	 */
	public static void reset() {
		// Only the queue is cleared; paper, fonts and header texts remain.
		pageList.clear();
	}

	/**
	 * Adds a blank page to the queue when at least two pages are already queued.
	 */
	public static void nextPrint() {
		// Integer division: size 1 gives 0 (no blank page), sizes 2 and 3 give 1.
		if ((pageList.size() / 2) != 0)
			addPage(new PrintBlankPage());
	}

	/** Sends a printable object (instance) to the printer. */
	public static void print(ISOCPrintable obj) {
		if (printer == null)
			printer = new Printer();
		// Anything queued earlier is discarded; only obj is printed.
		pageList.clear();

		pageList.add(obj);
		obj.checkPageLength(printer);
		printer.init(); // this should will call the print method of the object
		// as defined in the print method above
	}

	/** Sends all the objects in the list to the printer. */
	public static void print() {
		if (printer == null)
			printer = new Printer();
		// The queue is not cleared afterwards, so a second call prints the same pages again unless
		// reset is called.
		printer.init(); // this should will call the print method of the object
		// as defined in the print method above
	}

	/** Whether the proposal ID and title header block is printed */
	private static boolean idLine = true;

	/** Globally set it (user options) */
	public static void setIDLine(boolean id) {
		idLine = id;
	}

	/** The text printed at the top of each page */
	private static String printType = String.format("INTEGRAL %s proposal", PGTFrameMediator.isSubscriptionConfig()? "subscription" : "observing");

	/** Change the user type */
	public static void setPrintType(String type) {
		if (type != null)
			Printer.printType = type;
	}

	/** Modifies the text printed in the header */
	public void setProposalID(String propID) {
		// Null is ignored and the previous value kept.
		if (propID != null)
			this.proposalID = propID;
	}

	/** Modifies the text printed in the header */
	public void setProposerID(String propID) {
		if (propID != null)
			this.proposerID = propID;
	}

	/** Modifies the text printed in the header */
	public void setProposalTitle(String propTitle) {
		// Cleared first, so a null title empties it; the other header setters ignore null instead.
		this.proposalTitle = "";

		if (propTitle != null) {
			// Get rid of the new line breaks in the program
			String newTitle = "";
			for (int i = 0; i < propTitle.length(); i++) {
				if (propTitle.substring(i, i + 1).equals("\n"))
					newTitle = newTitle + " ";
				else
					newTitle = newTitle + propTitle.substring(i, i + 1);
			}

			// Wraps at 47 characters. It looks back from index 47 down to 36 for a space and cuts
			// there; otherwise it cuts hard at 47. The space stays at the start of the next line.
			// A 60-character title with no spaces becomes 47 + 13.
			int START = 0;
			int LINE_BREAK = 47;
			int LINE_HYPHEN = 35;
			int end = 0;
			String subString = "";
			boolean wordBreakSet = false;
			// now separate the title onto several lines (if needed)
			while (newTitle.length() > LINE_BREAK) {

				// now systematically go through a given string to find a word break
				int i = START + LINE_BREAK;
				while (i > START + LINE_HYPHEN) {
					subString = newTitle.substring(i, i + 1);
					if (subString.equals(" ")) {
						end = i;
						wordBreakSet = true;
						break;
					}
					i = i - 1;
				}
				if (wordBreakSet == false) {
					end = LINE_BREAK;
				}

				this.proposalTitle = this.proposalTitle + newTitle.substring(START, end) + NEWLINE;
				newTitle = newTitle.substring(end, newTitle.length());
				wordBreakSet = false;
			}

			this.proposalTitle = this.proposalTitle + newTitle;

		}
	}

	/** Selects the preferred font family. */
	public static void setFontFamily(String family) {
		fontFamily = family;

		// create the fonts we need
		plainFont = new Font(fontFamily, Font.PLAIN, (int) DEFAULT_FONT_SIZE);
		boldFont = plainFont.deriveFont(Font.BOLD);
		// page breaks must be worked out with the heights of the new fonts
		if (printer != null)
			printer.pageLengthCalculator = printer.new PageLengthCalculator();
	}

	/** Selects A4 paper size. */
	public static void useA4Paper() {
		paper = paperA4;
	}

	/** Selects US letter paper size. */
	public static void useLetterPaper() {
		paper = paperLetter;
	}

	/**
	 * Prints a new page. The page width is calculated and a border indicating
	 * the print width is drawn. The proposalID, proposerID and proposalTitle is
	 * printed in a conventional manner.
	 */
	public void newPage() throws PageFullException {
		page.setFont(plainFont); // always reset the font for a new page
		topOffset = 0;

		int width = page.getFontMetrics().stringWidth(printType);
		int height = page.getFontMetrics().getHeight();
		page.drawString(printType, (pageSize.width - width) / 2, (marginHeight / 2) + height);

		// Translate is cumulative on the Graphics, so newPage must run once per page graphics.
		// Everything after this line is relative to the top-left of the print area; the page title
		// above is positioned against the full page width instead.
		page.translate(marginWidth, marginHeight);
		// The border is drawn one unit outside the print area, and the clip cuts off any text that
		// runs past the width or height.
		page.drawRect(-1, -1, printSize.width + 1, printSize.height + 1); // border
		page.setClip(-1, -1, printSize.width + 1, printSize.height + 1);

		// Print the scrap of area around the main title block
		if (Printer.idLine) {

			// Only if there is either the ID or ProposerID to print
			boolean hasProposalID = (null != proposalID) && (false == "".equals(proposalID.trim()));
			boolean hasProposerID = (null != proposerID) && (false == "".equals(proposerID.trim()));

			// The title column starts at one fifth of the width (100 on A4), or at the left edge
			// when no ID is shown.
			int title_offset = printSize.width / 5;
			if (false == hasProposalID && false == hasProposerID) {
				title_offset = 0;
			}


			page.setFont(plainFont.deriveFont(8.0f));
			lineFeed();
			if (hasProposalID)
				page.drawString("Proposal ID", FIXED_INDENT, topOffset);
			else if (hasProposerID)
				page.drawString("Proposer ID", FIXED_INDENT, topOffset);
			page.drawString("Proposal Title", title_offset + FIXED_INDENT, topOffset);
			page.setFont(boldFont.deriveFont(12.0f));
			lineFeed();
			if (hasProposalID)
				page.drawString(proposalID, FIXED_INDENT, topOffset);
			else if (hasProposerID)
				page.drawString(proposerID, FIXED_INDENT, topOffset);

			// At most three title lines are printed; further lines from the 47-character wrapping
			// are dropped.
			if (proposalTitle.length() > 0) {
				strings.clear();
				processNewlines(proposalTitle);

				page.drawString((String) strings.firstElement(), title_offset + FIXED_INDENT, topOffset);
				if (strings.size() > 1) {
					lineFeed();
					page.drawString((String) strings.get(1), title_offset + FIXED_INDENT, topOffset);
				}
				if (strings.size() > 2) {
					lineFeed();
					page.drawString((String) strings.get(2), title_offset + FIXED_INDENT, topOffset);
				}
			}

			// The 8-pt font makes the separator's line feed advance by the 8-pt height, which
			// reset assumes.
			page.setFont(plainFont.deriveFont(8.0f));
			printSeparator();
			// Vertical divider between the ID column and the title, from the top edge down to the
			// separator.
			if (hasProposalID || hasProposerID)
				page.drawLine(title_offset, -1, title_offset, topOffset);
		}
	}

	/** Prints a separator line. */
	public void printSeparator() throws PageFullException {
		lineFeed();
		page.drawLine(-1, topOffset, printSize.width, topOffset);
	}

	/**
	 * Calculates the next line position. It throws a PageFullException if the
	 * line will not fit on the next page, otherwise it moves the caret to the
	 * line position.
	 */
	public void lineFeed() throws PageFullException {
		// topOffset stays advanced when the exception is thrown. The check is on the baseline
		// against the print height.
		int height = page.getFontMetrics().getHeight();
		topOffset += height;
		if (topOffset >= printSize.height) {
			throw new PageFullException("Page full");
		}
	}

	/**
	 * Method to print a block of text with a specified indent and newlines
	 * honoured. It throws a PageFullException if the line will not fit on the
	 * next page, otherwise it moves the caret to the line position.
	 */
	public void printText(String str, int indent) throws PageFullException {
		page.setFont(plainFont);
		strings.clear();
		processNewlines(str);

		// for all unlabelled text, the indent is fixed horizontally
		Enumeration e = strings.elements();
		while (e.hasMoreElements())
			printParagraph((String) e.nextElement(), indent);
	}

	/**
	 * Method to print a block of text with a default indent. No minimum linesize
	 * calculation is performed. This method uses the default indent and font
	 * size specified above. It throws a PageFullException if the line will not
	 * fit on the next page, otherwise it moves the caret to the line position.
	 */
	public void printText(String str) throws PageFullException {
		printText(str, 0);
	}

	/**
	 * Method which centres a string in a plain or bold font of the given size
	 * with an optional single-thickness (real not printer) underline. This allows
	 * variable width headings with a line fitting to the width of the text. It
	 * throws a PageFullException if the line will not fit on the next page,
	 * otherwise it moves the caret to the line position.
	 */
	public void printCentredHeading(String str, float pointSize, boolean bold, boolean underlined) throws PageFullException {
		if (bold)
			page.setFont(boldFont.deriveFont(pointSize));
		else
			page.setFont(plainFont.deriveFont(pointSize));

		lineFeed();
		// Centred within the print area; a string wider than it gets a negative x and is clipped.
		int xpos = (printSize.width - page.getFontMetrics().stringWidth(str)) / 2;
		if (str.length() > 0)
			page.drawString(str, xpos, topOffset);

		if (underlined)
			underline(str, xpos);
	}

	/**
	 * Method which centres a string in bold font of the given size without an
	 * underline. It throws a PageFullException if the line will not fit on the
	 * next page, otherwise it moves the caret to the line position.
	 */
	public void printCentredHeading(String str, float pointSize) throws PageFullException {
		printCentredHeading(str, pointSize, true, false); // print bold without
		// underline
	}

	/**
	 * Method which centres a string in 12 point bold font without an underline.
	 * It throws a PageFullException if the line will not fit on the next page,
	 * otherwise it moves the caret to the line position.
	 */
	public void printCentredHeading(String str) throws PageFullException {
		printCentredHeading(str, 12.0f, true, false); // print bold non-underlined default
		// fontsize (12 pt)
	}

	/**
	 * Method which prints a left-aligned string of specified font size in a
	 * plain or bold font with an optional single-thickness (real not printer)
	 * underline fitting to the width of the text. It throws a PageFullException
	 * if the line will not fit on the next page, otherwise it moves the caret to
	 * the line position.
	 */
	public void printSubHeading(String str, float pointSize, boolean bold, boolean underlined) throws PageFullException {
		if (bold)
			page.setFont(boldFont.deriveFont(pointSize));
		else
			page.setFont(plainFont.deriveFont(pointSize));

		printLine(str, 0);

		// Matches printLine's indent 0 plus FIXED_INDENT, so the underline starts under the text.
		int xpos = FIXED_INDENT;
		if (underlined)
			underline(str, xpos);
	}

	/**
	 * Implementation to print a string of a specified font size in normal font
	 * with a single-thickness (real not printer) underline. This allows variable
	 * width headings with a line fitting to the width of the text. It throws a
	 * PageFullException if the line will not fit on the next page, otherwise it
	 * moves the caret to the line position.
	 */
	public void printSubHeading(String str, float pointSize) throws PageFullException {
		printSubHeading(str, pointSize, false, true); // print plain underlined
	}

	/**
	 * Implementation to print a string in normal 12 point font with a
	 * single-thickness (real not printer) underline. This allows variable width
	 * headings with a line fitting to the width of the text. It throws a
	 * PageFullException if the line will not fit on the next page, otherwise it
	 * moves the caret to the line position.
	 */
	public void printSubHeading(String str) throws PageFullException {
		printSubHeading(str, 12.0f, false, true); // print plain underlined
		// fontsize (12 pt)
	}

	/**
	 * Method to print a labelled text [normally consists of a label in bold,
	 * then an entry in normal text]. It throws a PageFullException if the line
	 * will not fit on the next page, otherwise it moves the caret to the line
	 * position.
	 */
	public void printLabelledText(int labelIndent, String label, int indent, String str, boolean bold) throws PageFullException {
		if (bold)
			page.setFont(boldFont);
		else
			page.setFont(plainFont);

		printLine(label, labelIndent);
		if (bold)
			page.setFont(plainFont);
		// The value shares the label's baseline and is not wrapped. With the defaults it starts at
		// 185.
		if (str.length() > 0)
			page.drawString(str, indent + FIXED_INDENT, topOffset);
	}

	/**
	 * Method to print a labelled text [normally consists of a label in bold,
	 * then an entry in normal text]. It throws a PageFullException if the line
	 * will not fit on the next page, otherwise it moves the caret to the line
	 * position.
	 */
	public void printLabelledText(String label, String str, boolean bold) throws PageFullException {
		printLabelledText(20, label, 180, str, bold);
	}

	/**
	 * The printColumns() functions print the text specified to the columns
	 * specified. It will take as a parameter, an array of the text to be
	 * printed, the starting indent for the column and a size for the text. This
	 * allows the user to print text to a series of columns.
	 */
	public void printInColumns(String[] strList, int[] pos, float pointSize, boolean bold) throws PageFullException {
		if (bold)
			page.setFont(boldFont.deriveFont(pointSize));
		else
			page.setFont(plainFont.deriveFont(pointSize));

		lineFeed();
		for (int i = 0; i < strList.length; i++) {
			// pos needs at least as many entries as strList.
			int offset = pos[i];
			String tmp = strList[i];
			if (tmp.length() > 0)
				page.drawString(tmp, offset + FIXED_INDENT, topOffset);
		}
	}

	/**
	 * The printColumns() functions print the text specified to imaginary columns
	 * of equal width spread across the print width. It will take as a parameter,
	 * an array of the text to be printed and a size for the text.
	 */
	public void printInColumns(String[] strList, float pointSize, boolean bold) throws PageFullException {
		int offset = 0, i;
		// Equal columns, e.g. 500 / 4 = 125 on A4. An empty array divides by zero.
		int colWidth = printSize.width / strList.length;

		if (bold)
			page.setFont(boldFont.deriveFont(pointSize));
		else
			page.setFont(plainFont.deriveFont(pointSize));

		lineFeed();
		for (i = 0; i < strList.length; i++) {
			String tmp = strList[i];
			if (tmp.length() > 0)
				page.drawString(tmp, offset + FIXED_INDENT, topOffset);
			offset += colWidth;
		}
	}

	/**
	 * The printColumnHeadings methods prints the column headings at the specified
	 * columns. Normally, will want to use as a set of heads for a table. All text
	 * headings are printed 10 point bold.
	 */
	public void printColumnHeadings(String[] strList, int[] pos) throws PageFullException {
		printInColumns(strList, pos, 10.0f, true); // print bold, 10pt
	}

	/**
	 * The printColumnHeadings methods prints the column headings at the
	 * imaginary columns. Normally, will want to use as a set of heads for a
	 * table. All text headings are printed 10 point bold.
	 */
	public void printColumnHeadings(String[] strList) throws PageFullException {
		printInColumns(strList, 10.0f, true); // print bold, 10pt
	}

	/**
	 * The printTableRow methods prints a row of strings, at the specified
	 * column positions. All text is printed in normal 8 point style.
	 */
	public void printTableRow(String[] strList, int[] pos) throws PageFullException {
		printInColumns(strList, pos, 8.0f, false); // print plain, 8pt
	}

	/**
	 * The printTableRow methods prints a row of strings in imaginary columns.
	 * All text is printed in normal 8 point style.
	 */
	public void printTableRow(String[] strList) throws PageFullException {
		printInColumns(strList, 8.0f, false); // print plain, 8pt
	}

	/**
	 * Method to print a table separator line from edge to edge of the printing
	 * area. Does not put a border around the table area. It throws a
	 * PageFullException if the line will not fit on the next page, otherwise it
	 * moves the caret to the line position.
	 */
	public void printTableSeparator() throws PageFullException {
		BasicStroke stroke = new BasicStroke(2.0f);
		// Saved before lineFeed, so a PageFullException leaves the stroke unchanged.
		Stroke oldStroke = page.getStroke();
		lineFeed();
		Line2D line = new Line2D.Float(FIXED_INDENT, topOffset, printSize.width - FIXED_INDENT, topOffset);
		page.setStroke(stroke);
		page.draw(line);
		page.setStroke(oldStroke);
	}

	/** Returns the font family. */
	public static String getFontFamily() {
		return fontFamily;
	}

	/** Whether A4 code paper is selected */
	public static boolean isSetToA4() {
		// A null paper counts as A4, the constructor's default.
		if (Printer.paper == null)
			return true;
		return Printer.paper.equals(paperA4);
	}

	public interface BookHandler {
		void print(Book printReady);
	}

	/**
	 * This class calculates the length of a page prior to printing, based on
	 * the font heights used for each kind of line.
	 */

	public class PageLengthCalculator {

		int length;
		int plain, plain8, plain12;
		int lastAdded;
		int lineCount;
		Graphics2D g;
		Dimension prntSz;

		public PageLengthCalculator() {
			// Font heights are measured once on a 1x1 offscreen image, so no printer is needed.
			// setFontFamily replaces the calculator, so they follow the chosen font.
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			g = ge.createGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));
			g.setFont(plainFont);
			plain = g.getFontMetrics().getHeight();
			g.setFont(plainFont.deriveFont(8.0f));
			plain8 = g.getFontMetrics().getHeight();
			g.setFont(plainFont.deriveFont(12.0f));
			plain12 = g.getFontMetrics().getHeight();

		}

		/**
		 * Start by resetting all values in object.
		 */
		public void reset() {
			// Same margin formula as init, so estimates use the same print size. prntSz is set
			// only here, so reset must run before any add method.
			Dimension pgSz = new Dimension((int) paper.getImageableWidth(), (int) paper.getImageableHeight());
			int mrgnWidth = (pgSz.width * VERT_MARGIN_PERCENT) / 100;
			int mrgnHeight = (pgSz.height * HORIZ_MARGIN_PERCENT) / 100;
			prntSz = new Dimension(pgSz.width - 2 * mrgnWidth, pgSz.height - 2 * mrgnHeight);

			length = 0;
			lineCount = 0;
			// A line feed before any content is counted at the plain 10-pt height.
			lastAdded = plain;
			// room for the page header block, with newPage's second and third title lines
			length += plain8;
			length += plain12 * (1 + Math.min(2, proposalTitle.split("\n").length - 1));
			length += plain8;
		}

		public void addCentredHeading() throws PageFullException {
			length += plain12;
			lastAdded = plain12;
			lineCount++;
			checkLength();
		}

		public void addSubHeading() throws PageFullException {
			length += plain12;
			lastAdded = plain12;
			lineCount++;
			checkLength();
		}

		public void addLineFeed() throws PageFullException {
			// Uses the height of the last line kind added, mirroring lineFeed, which uses the
			// current font.
			length += lastAdded;
			lineCount++;
			checkLength();
		}

		public void addColumnHeadings() throws PageFullException {
			length += plain;
			lastAdded = plain;
			lineCount++;
			checkLength();
		}

		public void addSeparator() throws PageFullException {
			length += lastAdded;
			lineCount++;
			checkLength();
		}

		public void addTableRow() throws PageFullException {
			length += plain8;
			lastAdded = plain8;
			lineCount++;
			checkLength();
		}

		public void addText(String str) throws PageFullException {
			final int indent = FIXED_INDENT;
			int index = -1;
			g.setFont(plainFont);
			lastAdded = plain;
			strings.clear();

			// split up multiline paragraphs
			processNewlines(str);
			Enumeration e = strings.elements();
			try {
				while (e.hasMoreElements()) {
					String line = new String();
					String element = (String) e.nextElement();
					// The default tokenizer drops whitespace and a single space is re-added per
					// word. Unlike printParagraph, tabs and runs of spaces are not measured.
					StringTokenizer words = new StringTokenizer(element);

					while (words.hasMoreTokens()) {
						String nextWord = words.nextToken();
						if (g.getFontMetrics().stringWidth(line + nextWord) >= prntSz.width - indent) {
							addLineFeed();
							index += line.length();
							line = nextWord + " ";
						} else
							line += nextWord + " ";
					}
					addLineFeed();
					index += line.length();
				}
			} catch (PageFullException ex) {
				// index counts characters of the lines that fitted, minus one, measured on the
				// rebuilt lines (words plus single spaces) rather than on positions in str.
				// Example: if "ab " fits and the next line overflows, index is -1 + 3 = 2.
				throw new PageFullException(lineCount, str, index);
			}

		}

		// check to see if length has exceeded the page size
		private void checkLength() throws PageFullException {
			// Uses >= so the estimate overflows at the same point as lineFeed.
			if (length >= prntSz.height) {
				throw new PageFullException(lineCount);
			}
		}

	} // end of length calc class

}
