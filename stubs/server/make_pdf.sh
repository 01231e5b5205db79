#!/bin/sh
# Remakes data/files/pdf/book-1504.pdf (served by the stand-in web API, server.py) from
# pdf_source/book-1504.fodt. Needs Debian's libreoffice-writer-nogui and qpdf (and
# poppler-utils for the check). The PDF is committed; run this only after changing its source.
# LibreOffice maps the lam-alef ligature glyph to the two letters lam and alef; this maps it
# to U+FEFB (the source only has the isolated form) so that an extractor that reverses
# right-to-left text letter by letter cannot turn it into alef-lam.
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=$(mktemp -d)
soffice --headless --convert-to pdf --outdir "$out" "$here/pdf_source/book-1504.fodt"
qpdf --qdf --object-streams=disable "$out/book-1504.pdf" "$out/open.pdf"
python3 -c "import sys; d=open(sys.argv[1],'rb').read(); open(sys.argv[1],'wb').write(d.replace(b'<06440627>', b'<FEFB>'))" "$out/open.pdf"
fix-qdf "$out/open.pdf" > "$out/fixed.pdf"
mkdir -p "$here/data/files/pdf"
qpdf --compress-streams=y --object-streams=generate "$out/fixed.pdf" "$here/data/files/pdf/book-1504.pdf"
rm -rf "$out"
if command -v pdftotext >/dev/null; then pdftotext -layout "$here/data/files/pdf/book-1504.pdf" -; fi
