/*
 * Holds the word lists for a spy guessing game as constant text, one pair of strings per category:
 * food, place, thinghs, job and every. In each pair, the field ending in _en_array holds English
 * words and the field without that suffix holds Persian-script words. Every string is a bracketed
 * list of objects, each with a quoted "name" key for the word and a "help" key for its hint. Code
 * that reads a list has to parse this text into entries before it can pick one. The class keeps no
 * other state and has no methods, so callers only read these static fields.
 */
package com.quareto.spy.code;

/**
 * Every member is static, so the lists are reached through the class name and no instance is ever
 * created or needed.
 */
public class JsonName {
    /**
     * This field and food_array are declared final, so these two lists cannot be replaced at
     * runtime. The other eight fields lack final, and any code can assign them new text. Names are
     * quoted and may contain spaces, as in "Ice cream". Help values are bare words with neither
     * quotes nor spaces, so each one runs only up to the closing brace.
     */
    public  static  final  String food_en_array = "[{\"name\": \"Apple\",\"help\":Crunchy},{\"name\": \"Pizza\",\"help\":Cheesy},{\"name\": \"Sushi\",\"help\":Raw},{\"name\": \"Steak\",\"help\":Juicy},{\"name\": \"Ice cream\",\"help\":Sweet},{\"name\": \"Lobster\",\"help\":Decadent},{\"name\": \"Tacos\",\"help\":Spicy},{\"name\": \"chicken\",\"help\":Crispy},{\"name\": \"Chocolate\",\"help\":Rich},{\"name\": \"Avocado\",\"help\":Creamy},{\"name\": \"Bacon\",\"help\":Savory},{\"name\": \"Fajitas\",\"help\":Smoky},{\"name\": \"Lasagna\",\"help\":Meaty},{\"name\": \"Blueberries\",\"help\":Tart},{\"name\": \"Curry\",\"help\":Spicy},{\"name\": \"Croissant\",\"help\":Flaky},{\"name\": \"Tiramisu\",\"help\":Decadent},{\"name\": \"Pancakes\",\"help\":Fluffy},{\"name\": \"Tuna\",\"help\":Meaty},{\"name\": \"Ramen\",\"help\":Umami},{\"name\": \"Donut\",\"help\":Sweet}]";
    /**
     * This food list in Persian script has 21 entries, the same count as the English food list.
     * Like every list here, it ends with a closing brace and bracket and has no trailing comma.
     */
    public  static  final   String food_array="[{\"name\": \"کوبیده\",\"help\":سماق},{\"name\": \"قیمه\",\"help\":لپه},{\"name\": \"ساندویچ\",\"help\":غذافوری},{\"name\": \"پنیر\",\"help\":سفید},{\"name\": \"کاهو\",\"help\":سیز},{\"name\": \"پاستا\",\"help\":ایتالیا},{\"name\": \"قارچ\",\"help\":جنگل},{\"name\": \"حلوا\",\"help\":سرخاک},{\"name\": \"سالاد\",\"help\":مخلوط},{\"name\": \"قرمه\",\"help\":گوشت},{\"name\": \"میوه\",\"help\":ویتامین},{\"name\": \"گوشت\",\"help\":قرمز},{\"name\": \"مرغ\",\"help\":پاچین},{\"name\": \"ماست چکیده\",\"help\":سفید},{\"name\": \"پفک\",\"help\":ذرت},{\"name\": \"پیتزا\",\"help\":سس},{\"name\": \"سیب زمینی\",\"help\":خاک},{\"name\": \"سیب\",\"help\":ترش},{\"name\": \"بادام\",\"help\":درخت},{\"name\": \"آب جوش\",\"help\":دما},{\"name\": \"گردو\",\"help\":دایره}]";


    /**
     * Place names in English. Help values here mix capitalised words with lowercase ones such as
     * way, circle, up and green. Any code comparing hints therefore cannot count on a capital
     * first letter.
     */
    public  static String place_en_array = "[{\"name\": \"Freedom Tower\",\"help\":Tower},{\"name\": \"Niagara Falls\",\"help\":Waterfall},{\"name\": \"Colosseum\",\"help\":Gladiator},{\"name\": \"Niagara Falls\",\"help\":Waterfall},{\"name\": \"Mount Everest\",\"help\":Summit},{\"name\": \"Pottery Village\",\"help\":Market},{\"name\": \"Burj Khalifa\",\"help\":Skyscraper},{\"name\": \"Eiffel Tower:\",\"help\":Tower},{\"name\": \"Taj Mahal\",\"help\":Love},{\"name\": \"Mirror Square\",\"help\":Square},{\"name\": \"Tower Bridge\",\"help\":Bridge},{\"name\": \"Blue Bowl\",\"help\":Lake},{\"name\": \"Red Square\",\"help\":History},{\"name\": \"Zoo\",\"help\":Animal},{\"name\": \"Waterfall\",\"help\":Water},{\"name\": \"Bridge\",\"help\":way},{\"name\": \"Beach\",\"help\":Water},{\"name\": \"Square\",\"help\":circle},{\"name\": \"Tower\",\"help\":up},{\"name\": \"Park\",\"help\":green},{\"name\": \"Tower London\",\"help\":History}]";
    /**
     * Several entries share one help word, for example the last two entries and the bathroom-like
     * entry all use آب. A hint alone thus does not point to a single name.
     */
    public  static String place_array = "[{\"name\": \"رستوران\",\"help\":خوردن},{\"name\": \"اقیانوس\",\"help\":نهنگ},{\"name\": \"کافه\",\"help\":قهوه},{\"name\": \"باغسرا\",\"help\":گل},{\"name\": \"جنگل آمازون\",\"help\":زرافه},{\"name\": \"صحرا\",\"help\":شن},{\"name\": \"شمال\",\"help\":بالا},{\"name\": \"برج میلاد\",\"help\":تهران},{\"name\": \"حمام\",\"help\":اواز},{\"name\": \"اتاق خواب\",\"help\":تخت},{\"name\": \"فرودگاه\",\"help\":چمدان},{\"name\": \"ایستگاه\",\"help\":ایستادن},{\"name\": \"اشپزخانه\",\"help\":قاشق},{\"name\": \"دستشویی\",\"help\":آب},{\"name\": \"شهربازی\",\"help\":کودک},{\"name\": \"اصفهان\",\"help\":گز},{\"name\": \"کیش\",\"help\":قیمتی},{\"name\": \"بندر\",\"help\":ماهی},{\"name\": \"قشم\",\"help\":دورافتاده},{\"name\": \"ساحل\",\"help\":آب},{\"name\": \"دریا\",\"help\":آب}]";

    /**
     * The field name is spelled thinghs, and code that reads this list must use that exact
     * spelling. Help values repeat here too: Phone, Laptop and Tablet all carry Portable.
     */
    public static String thinghs_en_array = "[{\"name\": \"Phone\",\"help\":Portable},{\"name\": \"Television\",\"help\":Entertainment},{\"name\": \"Car\",\"help\":Transportation},{\"name\": \"Watch\",\"help\":Timekeeping},{\"name\": \"Laptop\",\"help\":Portable},{\"name\": \"Bicycle\",\"help\":Exercise},{\"name\": \"Camera\",\"help\":Capturing},{\"name\": \"Speaker\",\"help\":Audio},{\"name\": \"Backpack\",\"help\":Storage},{\"name\": \"Calculator\",\"help\":Mathematical},{\"name\": \"Desk\",\"help\":Workstation},{\"name\": \"Fan\",\"help\":Cooling},{\"name\": \"Printer\",\"help\":Printing},{\"name\": \"Microwave\",\"help\":Heating},{\"name\": \"Blender\",\"help\":Mixing},{\"name\": \"Oven\",\"help\":Baking},{\"name\": \"Guitar\",\"help\":Musical},{\"name\": \"Chair\",\"help\":Seating},{\"name\": \"Keyboard\",\"help\":Typing},{\"name\": \"Tablet\",\"help\":Portable},{\"name\": \"Router\",\"help\":Connectivity}]";
    /**
     * When a hint needs two words, they are joined with an underscore instead of a space, as in
     * the help of the شیشه entry. This keeps each bare help value a single token, matching the
     * format described for the food lists.
     */
    public  static String thinghs_array = "[{\"name\": \"کرم دست\",\"help\":سفید},{\"name\": \"میز\",\"help\":اداره},{\"name\": \"چنگال\",\"help\":ماکارانی},{\"name\": \"چهارپایه\",\"help\":چهار},{\"name\": \"مانیتور\",\"help\":چشم},{\"name\": \"اسباب بازی\",\"help\":بچه},{\"name\": \"کلت کمری\",\"help\":جنگ},{\"name\": \"آینه\",\"help\":سفیدبرفی},{\"name\": \"موبایل\",\"help\":تکتولوژی},{\"name\": \"قرمه\",\"help\":گوشت},{\"name\": \"فندک\",\"help\":سیگار},{\"name\": \"آسمان\",\"help\":آبی},{\"name\": \"سیم برق\",\"help\":ادیسون},{\"name\": \"دفتر نقاشی\",\"help\":هنرمند},{\"name\": \"یخچال\",\"help\":سفید},{\"name\": \"کمد\",\"help\":لباس},{\"name\": \"قوطی\",\"help\":طوطی},{\"name\": \"شیشه\",\"help\":هشت_شیش},{\"name\": \"اوپن\",\"help\":کوتاه},{\"name\": \"آجر\",\"help\":بنا},{\"name\": \"کچ\",\"help\":سفید}]";

    /**
     * Entries follow one another with a comma directly after each closing brace and no whitespace,
     * the same layout used by every other list in the class.
     */
    public  static String job_en_array = "[{\"name\": \"Teacher\",\"help\":Educating},{\"name\": \"Doctor\",\"help\":Healing},{\"name\": \"Chef\",\"help\":Cooking},{\"name\": \"Engineer\",\"help\":Building},{\"name\": \"Architect\",\"help\":Designing},{\"name\": \"Writer\",\"help\":Communicating},{\"name\": \"Pilot\",\"help\":Flying},{\"name\": \"Actor\",\"help\":Performing},{\"name\": \"Artist\",\"help\":Creating},{\"name\": \"Musician\",\"help\":Performing},{\"name\": \"Salesperson\",\"help\":Selling},{\"name\": \"Electrician\",\"help\":Wiring},{\"name\": \"Plumber\",\"help\":Plumbing},{\"name\": \"Mechanic\",\"help\":Repairing},{\"name\": \"Nurse\",\"help\":Caring},{\"name\": \"Dentist\",\"help\":Teeth},{\"name\": \"Police\",\"help\":Protecting},{\"name\": \"Firefighter\",\"help\":Saving},{\"name\": \"Psychologist\",\"help\":Counseling},{\"name\": \"Librarian\",\"help\":Organizing},{\"name\": \"developer\",\"help\":code}]";
    /**
     * The first entry's help, آبی_قرمز, is another hint joined with an underscore. آجر is the help
     * for two different names, and so are سفید and نمک. Hints therefore cannot serve as unique
     * keys for a lookup.
     */
    public  static String job_array = "[{\"name\": \"پلیس\",\"help\":آبی_قرمز},{\"name\": \"مهندس\",\"help\":اداره},{\"name\": \"کافه منی\",\"help\":چای},{\"name\": \"چوب کار\",\"help\":درخت},{\"name\": \"عینک فروش\",\"help\":چشم},{\"name\": \"مربی مهد\",\"help\":بچه},{\"name\": \"پرستار\",\"help\":خون},{\"name\": \"نویسنده\",\"help\":سفیدبرفی},{\"name\": \"فضانورد\",\"help\":تکتولوژی},{\"name\": \"گارسون\",\"help\":گوشت},{\"name\": \"سوپری\",\"help\":سوپ},{\"name\": \"برج ساز\",\"help\":آجر},{\"name\": \"برقکار\",\"help\":ادیسون},{\"name\": \"شاعر\",\"help\":هنرمند},{\"name\": \"یخ فروش\",\"help\":سفید},{\"name\": \"فروشنده\",\"help\":لباس},{\"name\": \"عطاری\",\"help\":نمک},{\"name\": \"بنا\",\"help\":آجر},{\"name\": \"کچ کار\",\"help\":سفید},{\"name\": \"پیمان کار\",\"help\":پیمانه},{\"name\": \"آشپز\",\"help\":نمک}]";

    /**
     * Espionage terms, in line with the package's spy theme. Undercover is the help of Agent and
     * also a name further on, so one word can be a name in one entry and a hint in another.
     */
    public static String every_en_array = "[{\"name\": \"Intelligence \",\"help\":Information},{\"name\": \"Disguise\",\"help\":Mask},{\"name\": \"Infiltrate\",\"help\":Blend},{\"name\": \"Espionage\",\"help\":Surveillance},{\"name\": \"Deception\",\"help\":Trick},{\"name\": \"Sabotage\",\"help\":Damage},{\"name\": \"Agent\",\"help\":Undercover},{\"name\": \"Encryption\",\"help\":Code},{\"name\": \"Covert\",\"help\":Secret},{\"name\": \"Interrogation\",\"help\":Questioning},{\"name\": \"Sleuth\",\"help\":Detective},{\"name\": \"Saboteur\",\"help\":Wrecker},{\"name\": \"Spying\",\"help\":Sneak},{\"name\": \"Concealment\",\"help\":Hide},{\"name\": \"Stealth\",\"help\":Quiet},{\"name\": \"Cover\",\"help\":Camouflage},{\"name\": \"Intrigue\",\"help\":Plot},{\"name\": \"Mole\",\"help\":Spy},{\"name\": \"Coercion\",\"help\":Force},{\"name\": \"Undercover\",\"help\":Secret},{\"name\": \"Sabotage\",\"help\":Undermine}]";
    /**
     * The Persian list for the same category. The دروغ entry uses its own name as its help, so a
     * hint may equal the word it is meant to suggest.
     */
    public  static String every_array = "[{\"name\": \"سیلی\",\"help\":درد},{\"name\": \"خوابیدن\",\"help\":شب},{\"name\": \"رابطه\",\"help\":ارتباط},{\"name\": \"عشق\",\"help\":قلب},{\"name\": \"استیضاح\",\"help\":ردشدن},{\"name\": \"فریاد\",\"help\":بلند},{\"name\": \"نفرت\",\"help\":تنفر},{\"name\": \"راز\",\"help\":مخفی},{\"name\": \"روح\",\"help\":مرده},{\"name\": \"ترسناک\",\"help\":تاریک},{\"name\": \"خرید\",\"help\":پاساژ},{\"name\": \"لباس\",\"help\":پوشش},{\"name\": \"کچل\",\"help\":مو},{\"name\": \"خیانت\",\"help\":بد},{\"name\": \"آهنگ\",\"help\":صدا},{\"name\": \"موسیقی\",\"help\":صدا},{\"name\": \"ازدواج\",\"help\":حلقه},{\"name\": \"نمره\",\"help\":عدد},{\"name\": \"دروغ\",\"help\":دروغ},{\"name\": \"چشم\",\"help\":دیدن},{\"name\": \"داستان\",\"help\":استوری}]";


}
