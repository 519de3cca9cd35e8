package de.ixteza.Poketherus.saveformat;

import com.badlogic.gdx.Gdx;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Reads a gzip stream holding the root compound's body. Tags are big-endian, strings as in
 * DataInput.readUTF:
 * 1 short, 2 int, 3 string, 4 list (int count, then type byte and body of each element),
 * 5 compound (type byte, name and body of each tag, ended by type 0).
 */
public class TagManager {
	public static TagCompound readCompressed(InputStream stream) throws IOException {
		try (DataInputStream input = new DataInputStream(new GZIPInputStream(stream))) {
			return (TagCompound)readTag(input, 5);
		}
	}
	
	public static TagCompound readFromInternalFile(String path) throws IOException {
		return readCompressed(Gdx.files.internal(path).read());
	}
	
	private static TagBase readTag(DataInputStream input, int type) throws IOException {
		switch (type) {
			case 1:
				return new TagShort(input.readShort());
			case 2:
				return new TagInt(input.readInt());
			case 3:
				return new TagString(input.readUTF());
			case 4:
				int count = input.readInt();
				List<TagBase> list = new ArrayList<>(count);
				for (int i = 0; i < count; i++)
					list.add(readTag(input, input.readByte()));
				return new TagList(list);
			case 5:
				TagCompound compound = new TagCompound();
				for (int tagType = input.readByte(); tagType != 0; tagType = input.readByte())
					compound.setTag(input.readUTF(), readTag(input, tagType));
				return compound;
		}
		throw new IOException("Unknown tag type " + type);
	}
}
