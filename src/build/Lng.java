import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Writes the language file that Main.loadStrings reads, from a text file of "index text" lines,
 * each index absolute in Main.strings (language 0). Strings it does not name are empty.
 * The file: a header of 4-byte absolute offsets, one per table, then each table: a short count,
 * a short longest length, the lengths (7 bits a byte, the high bit saying one more byte follows),
 * then one byte a character.
 */
public class Lng {

   public static void main(String[] args) throws IOException {
      // Table sizes in strings. Indices run on across tables, so table 1 starts at 107 and table 2
      // at 290; 459 strings in all.
      int[] sizes = {107, 183, 169};
      String[] strings = new String[sizes[0] + sizes[1] + sizes[2]];
      Arrays.fill(strings, "");

      // Blank lines and lines starting with # are skipped.
      for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.ISO_8859_1)) {
         if (!line.isEmpty() && !line.startsWith("#")) {
            int space = line.indexOf(' ');
            // Each line needs a space after its index, and the text may hold further spaces. A
            // later line for the same index replaces an earlier one.
            strings[Integer.parseInt(line.substring(0, space))] = line.substring(space + 1);
         }
      }

      ByteArrayOutputStream tables = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(tables);
      int[] offsets = new int[sizes.length];

      for (int t = 0, first = 0; t < sizes.length; first += sizes[t++]) {
         // Offsets count from the file's start, past the 12-byte header of three ints.
         offsets[t] = sizes.length * 4 + out.size();
         int longest = 0;

         for (int i = first; i < first + sizes[t]; i++)
            longest = Math.max(longest, strings[i].length());

         out.writeShort(sizes[t]);
         out.writeShort(longest);

         for (int i = first; i < first + sizes[t]; i++) {
            int length = strings[i].length();

            // Lengths over 127 take two bytes, low 7 bits first. For example, 300 is written as
            // 172 (44 with the high bit set), then 2.
            if (length > 127) {
               out.write(length & 127 | 128);
               out.write(length >> 7);
            } else {
               out.write(length);
            }
         }

         for (int i = first; i < first + sizes[t]; i++)
            out.write(strings[i].getBytes(StandardCharsets.ISO_8859_1));
      }

      Files.createDirectories(Paths.get(args[1]).getParent());

      try (DataOutputStream file = new DataOutputStream(new FileOutputStream(args[1]))) {
         for (int offset : offsets)
            file.writeInt(offset);

         tables.writeTo(file);
      }
   }
}
